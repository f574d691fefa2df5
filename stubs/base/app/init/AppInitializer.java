/* Stand-in for an outside start-up library: has nothing to set up, only logs. */
package base.app.init;

import android.content.Context;
import android.util.Log;

/**
 * One-time start-up of outside libraries.
 */
public class AppInitializer {
    public static void init(Context context) {
        Log.d("AppInitializer", "init");
    }
}
