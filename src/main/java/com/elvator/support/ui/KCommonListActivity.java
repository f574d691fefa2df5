/*
 * Feeds each key down and up into a KeyTapDetector and then into the normal handling, and acts on
 * the long presses the detector reports. A long center-key press or the long-press gesture calls
 * onLongPress on the current fragment when it is a KCommonListFragment or KMultipleSelectFragment.
 * A long delete press starts batch delete on a KCommonListFragment.
 */
package com.elvator.support.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.elvator.common.gesture.GestureEvents;

import lib.input.keys.KeyTapDetector;

/**
 * Adds long-press handling through key events and through the long-press gesture.
 */
public class KCommonListActivity extends CommonListActivity {
    private KeyTapDetector keyEventObserver = new KeyTapDetector();

    private void onLongPress() {
        CommonListFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof KCommonListFragment) {
            ((KCommonListFragment) currentFragment).onLongPress();
        } else if (currentFragment instanceof KMultipleSelectFragment) {
            ((KMultipleSelectFragment) currentFragment).onLongPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.keyEventObserver.setListener(new KeyTapDetector.OnKeyTapListener() {
            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event) {
                // Both long-press keys are reported as handled even when the fragment matches
                // neither type. Other keys, and all plain taps, return false.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    KCommonListActivity.this.onLongPress();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    CommonListFragment currentFragment = KCommonListActivity.this.getCurrentFragment();
                    if (currentFragment instanceof KCommonListFragment) {
                        ((KCommonListFragment) currentFragment).enterBatchDelete();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onKeyTap(int keyCode) {
                return false;
            }
        });
        if (this.mListView != null) {
            // Registered after super.onCreate has set the right-fling listener on the same list
            // view.
            this.mListView.setGestureListener(GestureEvents.LONG_PRESS, (event, gesture) -> {
                KCommonListActivity.this.onLongPress();
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The detector only observes, so the event always continues to CommonListActivity, where
        // the menu-key handling still applies.
        this.keyEventObserver.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        this.keyEventObserver.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }
}
