/*
 * Converts a boxed Integer dp value to pixels with UiHelper.dpToPx, using the stored activity as
 * context. Marker 0 casts the activity to BrowserActivity and any other marker casts it to
 * MainActivity, so the marker must match the activity passed in.
 */
package app.blocker;

import android.app.Activity;

import com.jalralin.tbcpl.BrowserActivity;
import com.jalralin.tbcpl.MainActivity;

import kotlin.jvm.functions.Function1;

public final class ActivityIntCallback implements Function1 {
    public final Activity activity;
    public final int marker;

    public ActivityIntCallback(final Activity activity, final int marker) {
        this.activity = activity;
        this.marker = marker;
    }

    @Override
    public final Object invoke(Object v) {
        switch (this.marker) {
            case 0: {
                final BrowserActivity activity = (BrowserActivity) this.activity;
                // v must be a boxed Integer; a null or a value of another type throws on this
                // cast.
                final int radius = (int)v; 
                return UiHelper.dpToPx(activity, radius);
            }
            default: {
                final MainActivity activity = (MainActivity) this.activity;
                final int radius = (int)v;
                return UiHelper.dpToPx(activity, radius);
            }
        }
    }
}
