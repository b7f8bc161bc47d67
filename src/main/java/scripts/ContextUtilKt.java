package scripts;

import android.content.Context;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

/**
 * The page scripts TbcplApp reads from the assets, and the script each page of the site browser
 * starts with.
 */
public final class ContextUtilKt {
    public static String popupGuard;
    public static String categoryGuard;
    public static String fullscreen;
    public static String catalogFilter;
    public static String cosmetic;

    public static String readAsset(Context context, String name) throws IOException {
        try (Reader reader = new InputStreamReader(context.getAssets().open(name), Charsets.UTF_8)) {
            return TextStreamsKt.readText(reader);
        }
    }

    /**
     * Defines window.__tbcplPost for the guards' reports, then the 18+ category guard, which is
     * always on; the pop-up guard and the cosmetic CSS only while blocking is on.
     */
    public static String buildScript(boolean blocking) {
        StringBuilder sb = new StringBuilder("window.__tbcplPost=function(channel,msg){TBCPLNative.post(channel,JSON.stringify(msg));};\n");
        sb.append(categoryGuard).append('\n');
        if (blocking) {
            sb.append(popupGuard).append('\n').append(cosmetic).append('\n');
        }
        return sb.toString();
    }

    /**
     * True only where the WebView runs the script at each document start by itself. The framework
     * WebView has no such call, so the caller injects the script at each page start.
     */
    public static boolean installScript(WebView webView, String script) {
        return false;
    }
}
