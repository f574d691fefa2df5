/* Stand-in for the analytics library: logs the event instead of reporting it. */
package app.stats.event;

import android.content.Context;
import android.util.Log;

/**
 * Usage event reporting.
 */
public class StatEvents {
    public static void report(Context context, String eventId) {
        Log.d("StatEvents", eventId);
    }
}
