package com.jalralin.tbcpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host does: the application from the manifest, then its launcher
 * activity. -DhomeUrl=... adds that extra. Prints the visible texts and the home view's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The walk is depth-first with parents before children, so texts come out in layout order.
     * isShown is false if the view or any ancestor is not visible.
     */
    static void visibleTexts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsOnHomeTab() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TbcplApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String homeUrl = System.getProperty("homeUrl");
        if (homeUrl != null) {
            launch.putExtra("homeUrl", homeUrl);
        }
        // Loading the class by name keeps the test on the manifest's launcher activity rather than
        // on a hard-coded class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        String url = shadowOf(activity.homeView).getLastLoadedUrl();
        System.out.println("Visible: " + texts);
        System.out.println("Home view loads: " + url);

        // Only the two tab labels may be visible at start.
        assertEquals(List.of("⌂  Home", "🛡  Shield"), texts);
        assertEquals(homeUrl != null && homeUrl.startsWith("https://home.example/") ? homeUrl : "https://home.example/", url);
    }
}
