/*
 * Kotlin function object that calls selectTab on the activity when invoked, with true for variant
 * 0 and false for any other variant.
 */
package app.blocker;

import com.jalralin.tbcpl.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FlagAction implements Function0 {
    public final int variant;
    public final MainActivity mainActivity;

    public FlagAction(MainActivity mainActivity, int variant) {
        this.variant = variant;
        this.mainActivity = mainActivity;
    }

    @Override
    public final Object invoke() {
        // Function0 must return an object, so Unit stands in for no result.
        Unit unit = Unit.INSTANCE;
        switch (variant) {
            case 0:
                mainActivity.selectTab(true);
                return unit;
            default:
                mainActivity.selectTab(false);
                return unit;
        }
    }
}
