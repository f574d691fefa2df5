package com.elvator.common;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Setup shared by the list screens.
 */
public class ActivityHelper {

    /** Volume keys change the music volume while the screen is shown. */
    public static void init(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** Makes speech ready before the screen's first prompt. */
    public static void setup(Activity activity) {
        // Speaker keeps only the first context it is given, so later calls from other screens
        // change nothing.
        Speaker.getInstance().init(activity);
    }
}
