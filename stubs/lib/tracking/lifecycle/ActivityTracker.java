/* Stand-in for the analytics library's screen tracking: logs pause and resume. */
package lib.tracking.lifecycle;

import android.app.Activity;
import android.util.Log;

/**
 * Screen visit tracking.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }
}
