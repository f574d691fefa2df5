package com.elvator.common;

import android.content.Context;
import android.media.AudioManager;

import com.elvator.music.MusicApplication;

/**
 * Short system sound effects that confirm an action without speech.
 */
public class Feedback {

    public enum EffectType {
        EFFECT_TYPE_NAV_RIGHT
    }

    /** Plays the effect; does nothing before the application exists. */
    public static void play(EffectType type) {
        // Any effect type plays the same navigation sound.
        Context context = MusicApplication.getInstance();
        if (context != null) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
        }
    }
}
