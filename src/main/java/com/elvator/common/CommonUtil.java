package com.elvator.common;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.elvator.support.R;

import java.util.Locale;

/**
 * Small helpers shared by the screens: time texts, device checks, activity setup and ringtones.
 */
public class CommonUtil {

    /** The time views' text: "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(int ms) {
        // Integer division drops the leftover milliseconds: 3,725,400 ms is 3725 s, shown
        // "1:02:05"; 65,000 ms is "01:05".
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The spoken duration, such as "1 hours 2 min 3 seconds". Zero parts are left out, and a
     * duration under one second is "0 seconds". Numbers and unit strings are joined as the
     * screens' own time texts join them.
     */
    public static String formatDuration(Context context, int ms) {
        int seconds = ms / 1000;
        StringBuilder text = new StringBuilder();
        // Example: 3,723,000 ms gives hours 1, min 2, seconds 3; exactly 3,600,000 ms gives only
        // the hours part.
        if (seconds >= 3600) {
            text.append(seconds / 3600).append(context.getString(R.string.hours));
        }
        if (seconds / 60 % 60 > 0) {
            text.append(seconds / 60 % 60).append(context.getString(R.string.min));
        }
        if (seconds % 60 > 0) {
            text.append(seconds % 60).append(context.getString(R.string.seconds));
        } else if (seconds == 0) {
            text.append(context.getString(R.string.zero)).append(context.getString(R.string.seconds));
        }
        return text.toString();
    }

    /** Whether the device has hardware keys or a D-pad to drive the screens. */
    public static boolean hasKeyboard() {
        // The system resources give the device configuration, not that of any one activity.
        Configuration config = Resources.getSystem().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                || config.navigation == Configuration.NAVIGATION_DPAD;
    }

    public static boolean hasSdCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Volume keys change the music volume while the screen is shown. */
    public static void initActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /** The playing screen stays on. */
    public static void initWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Makes speech ready before the screen's first prompts. */
    public static void prepareActivity(Activity activity) {
        Speaker.getInstance().init(activity);
    }

    /** Opens the system page of this app, where permissions can be granted. */
    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * Makes the file the default sound of the given RingtoneManager type. The file has to be in
     * the media store, else this throws. The last flag is not used.
     */
    public static void setRingtone(Context context, String path, int type, boolean unused) {
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // try-with-resources closes the cursor also when the lookup throws.
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalArgumentException("Not in the media store: " + path);
            }
            // The row id appended to the table gives the content URI the ringtone setting stores.
            // Writing this setting needs the system-settings write permission.
            RingtoneManager.setActualDefaultRingtoneUri(context, type, ContentUris.withAppendedId(table, cursor.getLong(0)));
        }
    }
}
