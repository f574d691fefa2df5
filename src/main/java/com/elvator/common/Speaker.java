package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;

import shared.lib.service.MusicService;

/**
 * Speaks the app's prompts through the platform TextToSpeech engine. The engine is made from the
 * application context on first use, so any screen, service or dialog can speak.
 */
public class Speaker {
    public static final String TAG = "Speaker";
    private static Speaker instance;
    private Context context;
    private TextToSpeech tts;

    public static synchronized Speaker getInstance() {
        if (instance == null) {
            instance = new Speaker();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first non-null context is kept; later calls change nothing.
        if (this.context == null && context != null) {
            // The application context outlives any screen, so this singleton keeps no activity
            // alive.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private TextToSpeech engine() {
        if (context == null) {
            // Falls back to the application object when no caller has given a context.
            init(com.elvator.music.MusicApplication.getInstance());
        }
        if (tts == null && context != null) {
            // Made once, on the first speech rather than in init.
            tts = new TextToSpeech(context, status -> {
            });
        }
        return tts;
    }

    /** Speech markup such as [p500] or [n1] is for other engines; it is dropped here. */
    private void say(String text, int queueMode) {
        if (text == null) {
            return;
        }
        // Example: "[p500]Next song [n1]" is spoken as "Next song". A tag needs one letter then
        // digits; "[ab1]" stays.
        String plain = text.replaceAll("\\[[a-zA-Z][0-9]+\\]", "").trim();
        if (plain.isEmpty()) {
            return;
        }
        LogUtil.d(TAG, plain);
        TextToSpeech engine = engine();
        if (engine != null) {
            engine.speak(plain, queueMode, null, null);
        }
    }

    /** Queued after what is being said. */
    public void speak(String text) {
        say(text, TextToSpeech.QUEUE_ADD);
    }

    /** Cuts off what is being said and speaks at once. */
    public void speakForce(String text) {
        say(text, TextToSpeech.QUEUE_FLUSH);
    }

    public void stop() {
        // Stops current and queued speech; the engine is kept for later calls.
        if (tts != null) {
            tts.stop();
        }
    }

    /** Binds the companion screen reader's music service; nothing serves it here, so it may not connect. */
    public boolean bindService(Context context, ServiceConnection connection) {
        // The context is kept for speech even when the bind fails.
        init(context);
        Intent intent = new Intent(MusicService.class.getName());
        intent.setPackage("com.elvator.phoneapp.kc");
        try {
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public int getScreenWidth() {
        // 0 until a context is known.
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
