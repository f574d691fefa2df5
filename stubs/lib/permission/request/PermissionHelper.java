/* Stand-in for an outside runtime-permission library: checks and requests through the platform. */
package lib.permission.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Entry point: checks a permission, or starts a request for an activity.
 */
public class PermissionHelper {
    public static PermissionRequest.Builder with(Activity activity) {
        return new PermissionRequest.Builder(activity);
    }

    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
