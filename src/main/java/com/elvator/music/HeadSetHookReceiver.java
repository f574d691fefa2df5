/*
 * Converts media-button broadcasts into the app's own remote-key broadcast. onReceive checks the
 * action and takes the attached KeyEvent. On key release it maps the key code to a command name
 * and sends it in the "CMD_PARMA" extra. Unmapped keys, key presses and other actions send
 * nothing.
 */
package com.elvator.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Turns system media-button broadcasts into an app-level "com.elvator.music.REMOTE_KEY" broadcast
 * carrying a command name in the "CMD_PARMA" extra.
 */
public class HeadSetHookReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HeadSetHookReceiver", "onReceive: action = " + intent.getAction());
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                int keyCode = event.getKeyCode();
                int keyAction = event.getAction();
                // Only the release is acted on, so one press-and-release yields one command
                // instead of two.
                if (keyAction == KeyEvent.ACTION_UP) {
                    String commandName = null;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            commandName = "CMD_PAUSE";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            commandName = "CMD_PLAY";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            commandName = "CMD_NEXT";
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            commandName = "CMD_PREV";
                            break;
                        // The headset hook button shares the toggle command with the play/pause
                        // key, so a single-button headset can start and stop playback.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            commandName = "CMD_PLAY_PAUSE";
                            break;
                    }
                    // Keys with no case above leave commandName null and are ignored.
                    if (commandName != null) {
                        Intent cmdIntent = new Intent("com.elvator.music.REMOTE_KEY");
                        cmdIntent.putExtra("CMD_PARMA", commandName);
                        context.sendBroadcast(cmdIntent);
                    }
                }
            }
        }
    }
}
