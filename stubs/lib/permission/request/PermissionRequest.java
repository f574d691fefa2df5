/* Stand-in for an outside runtime-permission library: one permission request. */
package lib.permission.request;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A runtime permission request, built with Builder.
 */
public class PermissionRequest {
    public static class Builder {
        private final Activity activity;
        private String[] permissions = new String[0];

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Calls onGranted when every permission is held. Otherwise asks the system for the missing
         * ones and calls onDenied with them at once, without waiting for the user's answer.
         */
        public void request(int requestCode, PermissionCallback callback) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!PermissionHelper.isGranted(activity, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                callback.onGranted();
                return;
            }
            String[] denied = missing.toArray(new String[0]);
            activity.requestPermissions(denied, requestCode);
            callback.onDenied(new PermissionDenial(denied));
        }
    }
}
