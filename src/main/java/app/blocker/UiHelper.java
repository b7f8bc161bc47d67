/*
 * Shared styling helpers: fixed palette colors, system bar tinting, dp-to-pixel conversion, and
 * factories for text buttons, labels and rounded backgrounds. Buttons wrap their handler in
 * ActionClickListener and set their padding through dpToPx, so the padding scales with screen
 * density.
 */
package app.blocker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Window;
import android.widget.TextView;

import com.jalralin.tbcpl.BrowserActivity;

import kotlin.jvm.functions.Function0;

public final class UiHelper {
    public static final int backgroundColor = Color.parseColor("#0F1115");
    public static final int textColor = Color.parseColor("#F2F4F7");
    public static final int accentColor = Color.parseColor("#3B82F6");
    public static final int cardColor = Color.parseColor("#1F2430");
    public static final int dimTextColor = Color.parseColor("#9AA3B2");

    public static void styleSystemBars(Activity activity) {
        Window window = activity.getWindow();
        int i = backgroundColor;
        window.setStatusBarColor(i);
        activity.getWindow().setNavigationBarColor(i);
        // Clearing every visibility flag on API 26 and newer removes light-bar styling, so bar
        // icons are drawn light.
        if (Build.VERSION.SDK_INT >= 26) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
        activity.getWindow().addFlags(Integer.MIN_VALUE);
    }

    public static int dpToPx(Context ctx, int i) {
        // Multiplies by the display density and truncates toward zero, so 10 dp at density 2.75
        // gives 27 px, not 28.
        return (int) (i * ctx.getResources().getDisplayMetrics().density);
    }

    public static TextView createButton(BrowserActivity browserActivity, String str, String str2, Function0 function0) {
        TextView textView = new TextView(browserActivity);
        textView.setText(str);
        textView.setTextSize(20.0f);
        textView.setTextColor(accentColor);
        textView.setGravity(17);
        textView.setContentDescription(str2);
        // The same 10 dp padding on all four sides enlarges the touch area around the text.
        int dpToPx = dpToPx(browserActivity, 10);
        textView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        textView.setClickable(true);
        textView.setFocusable(true);
        // Variant 1 only sets the listener's variant field; a click runs the function either way.
        textView.setOnClickListener(new ActionClickListener(function0, 1));
        return textView;
    }

    public static GradientDrawable createRoundedBackground(int i, float f) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius(f);
        return gradientDrawable;
    }

    public static TextView createLabel(Activity activity, String str, float f, int i, boolean z) {
        TextView textView = new TextView(activity);
        textView.setText(str);
        textView.setTextSize(f);
        textView.setTextColor(i);
        // Only a true flag changes the typeface; otherwise the default is kept.
        if (z) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    public static TextView createFlaggedLabel(Activity activity, String str, float f, int i, int i2) {
        // Bit 8 replaces the given color with textColor, and the label is bold unless bit 16 is
        // set; flags 24 give textColor without bold, and flags 0 give the given color in bold.
        return createLabel(activity, str, f, (i2 & 8) != 0 ? textColor : i, (i2 & 16) == 0);
    }
}
