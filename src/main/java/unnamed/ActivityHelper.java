/*
 * Hides the activity's title bar; Android requires this call before the activity sets its content
 * view.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;

public final class ActivityHelper {

    public static void init(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
