/*
 * Adapts a Kotlin no-argument function to an Android click listener, so a click on the view runs
 * the stored handler.
 */
package app.blocker;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final int variant;
    public final Function0 clickHandler;

    public ActionClickListener(Function0 function0, int i) {
        this.variant = i;
        this.clickHandler = function0;
    }

    @Override
    public final void onClick(View view) {
        // Both variant values take the same path: the handler runs and the clicked view is
        // ignored.
        switch (variant) {
            case 0:
                clickHandler.invoke();
                return;
            default:
                clickHandler.invoke();
                return;
        }
    }
}
