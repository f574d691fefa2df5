package com.elvator.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvator.common.Speaker;

import java.util.Collection;

/**
 * Static helpers of the support library: speech, empty checks and the network type.
 */
public class Fusion {
    /** Whether list items speak their label. */
    public static boolean PREF_TTS_LABLE_ENABLED = false;
    /** Whether list items speak their help text. */
    public static boolean HELP_MODE = false;

    /** Queued after what is being said. */
    public static void syncTTS(String text) {
        Speaker.getInstance().speak(text);
    }

    /** Cuts off what is being said. */
    public static void syncForceTTS(String text) {
        Speaker.getInstance().speakForce(text);
    }

    public static boolean isEmpty(String text) {
        // Null and "" count as empty; blank text such as " " does not.
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(Collection<?> list) {
        // A null collection counts as empty.
        return list == null || list.isEmpty();
    }

    /** Speech is never switched off here. */
    public static boolean forbiddenTTS() {
        return false;
    }

    /** The active network's ConnectivityManager type (0 is mobile), or -1 when there is none. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null with no active network; -1 is not one of the
        // ConnectivityManager types.
        return info == null ? -1 : info.getType();
    }
}
