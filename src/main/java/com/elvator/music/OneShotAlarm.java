/*
 * Handles the auto-sleep alarm: an intent whose type is "Music_AutoSleep" pauses the current
 * player, if one exists, and other intents are ignored.
 */
package com.elvator.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvator.common.LogUtil;

public class OneShotAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null || !intent.getType().equals("Music_AutoSleep")){
			return;
		}
		LogUtil.d("Util_", "Music auto pause.........");
		if (PlaybackManager.getInstance().getPlayerControl() != null) {
			PlaybackManager.getInstance().getPlayerControl().pause();
		}
	}

}
