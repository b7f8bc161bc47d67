package compat;

import android.view.WindowInsetsController;

public final class InsetsControllerHelper {
    /** Hidden system bars come back for a while on a swipe from the edge. */
    public static void applyImmersiveBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
