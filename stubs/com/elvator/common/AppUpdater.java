/* Stand-in for the maker's update server: never finds a newer version. */
package com.elvator.common;

import android.app.Activity;

/**
 * Checks for a newer version of the app; here there never is one.
 */
public class AppUpdater {
    private static final String TAG = "AppUpdater";
    private final String appName;

    public AppUpdater(String appName, String appKey, Activity activity) {
        this.appName = appName;
    }

    public void checkUpdate() {
        LogUtil.d(TAG, "no newer version of " + appName);
    }

    public void installUpdate() {
    }
}
