/*
 * Base list activity for the music screens. A right fling on the list, or a short Delete key
 * release, goes through handleRightFling. That method either hands the gesture to the previous
 * level's page or opens the player screen while music is playing. playFromPosition loads a list
 * into the playback manager and opens the player at a chosen index.
 */
package com.elvator.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureEvents;
import com.elvator.common.gesture.GestureHandler;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;
import com.elvator.support.ui.KCommonListActivity;
import com.elvator.support.ui.KCommonListFragment;

import java.util.List;

/**
 * List activity where a right fling or a short Delete key press goes up a level or opens the player.
 */
public class MusicCommonListActivity extends KCommonListActivity {
	/**
	 * Pages of this type handle right flings themselves; for pages of other types, a playing
	 * player takes priority.
	 */
	public abstract static class MusicListFragment extends KCommonListFragment {
		public MusicListFragment(CommonListActivity parentActivity) {
			super(parentActivity);
		}
		public MusicListFragment(CommonListActivity parentActivity, CommonListFragment.RefreshRequestHandler handler) {
			super(parentActivity, handler);
		}
	}

	private void handleRightFling() {
		// The level below the current one decides what going back does.
		ListTouchFormActivity.ListLevel prevLevel = mLevelList.get(mCurrentLevel - 1);		
		if (prevLevel == null || !(prevLevel instanceof CommonListLevel)) {
			openNowPlayingIfActive();
			return;
		}
		
		CommonListFragment prevPage = ((CommonListLevel)(prevLevel)).getCurrentPage();
		// For a non-music page the player screen wins if playback is active; otherwise the fling
		// still reaches that page.
		if (!(prevPage instanceof MusicListFragment)) {
			if (openNowPlayingIfActive()) {
				return;
			}
		}
		prevPage.onRightFling();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if (mListView != null) {
    		mListView.setGestureListener(GestureEvents.FLING_RIGHT, new GestureHandler.OnTouchActionListener() {
	    		
	    		@Override
	    		public void onTouchActionPerformed(MotionEvent event, GestureEvents.GestureAction action) {
	    			handleRightFling();
	    		}
	    	});
    	}
    }
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Delete key released within 1000 ms of its press counts as a right fling; longer holds
		// do not trigger it.
		if (keyCode == KeyEvent.KEYCODE_DEL && (event.getEventTime() - event.getDownTime()) < 1000) {
			handleRightFling(); 
		}
		return super.onKeyUp(keyCode, event);
	}

    public boolean openNowPlayingIfActive() {
    	if (PlaybackManager.getInstance().getPlayerControl() != null
    			&& PlaybackManager.getInstance().getPlayerControl().isPlaying()) {
    		Intent intent = new Intent(this, MusicPlayUI.class);
    		startActivity(intent);
    		return true;
    	}
    	return false;
    }

    public void playFromPosition(List<?> fileList, int currentPosition) {
    	// The list replaces the current playlist with -1 passed as the playlist id. The start
    	// index travels to the player in the "positiontoplay" extra.
    	PlaybackManager.getInstance().setPlaylist(fileList, -1L);
		Intent intent = new Intent(this, MusicPlayUI.class);
		intent.putExtra("positiontoplay", currentPosition);
		startActivity(intent);
    }
}
