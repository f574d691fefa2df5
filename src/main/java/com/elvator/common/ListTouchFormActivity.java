/*
 * Drives a stack of list levels over one shared row list that the list view displays. Entering a
 * level saves the row selected in the level being left, pushes the new level and refills the rows.
 * Going back pops levels and restores the saved row. Each refill resets the click listener and
 * speaks the level's prompt at once, cutting off other speech. Up and down keys move the selection
 * and speak each row, and a short centre or enter press clicks the selected row.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A spoken list screen with a stack of levels. Every level fills the one shared item list; the
 * D-pad moves through the rows and speaks each, centre or enter clicks the row.
 */
public class ListTouchFormActivity extends Activity {
    public static final int LISTTOUCHFORMTHEME_1 = 0;
    public static final int LISTTOUCHFORMTHEME_2 = 1;

    /**
     * The same list object is handed to the list view in onCreate, so levels refill it in place
     * rather than replacing it, then notify the adapter.
     */
    public List<MenuItem> mItemList = new ArrayList<>();
    public CommonGestureListView mListView;
    public BaseAdapter mListAdapter;
    /** Depth of the level shown, from 1; 0 means none. */
    public int mCurrentLevel = 0;
    /**
     * The level stack: the shown level is at index mCurrentLevel - 1.
     */
    public List<ListLevel> mLevelList = new ArrayList<>();
    public Context mContext;
    /** The prompt spoken when a level is entered. */
    public String mEnterString;

    /** Fills the shared item list of a level. */
    public interface ItemListSupport {
        void fillItemList();
    }

    /**
     * One level: fixed rows from string ids, or rows from an item source, and the click listener.
     */
    public static class ListLevel {
        /**
         * When not null, these rows win over both item sources.
         */
        final int[] itemStringIds;
        final AdapterView.OnItemClickListener itemClickListener;
        /**
         * Refills the rows only when the level is shown again by going back; on entry,
         * listItemSupport is used.
         */
        final ItemListSupport lifeCycleListener;
        final ItemListSupport listItemSupport;
        String enterPrompt;
        String helpText;
        /**
         * The row selected when a deeper level was entered, restored on return; -1 selects none.
         */
        int selectedPosition = -1;

        public ListLevel(int[] itemStringIds, AdapterView.OnItemClickListener itemClickListener,
                ItemListSupport lifeCycleListener, ItemListSupport listItemSupport) {
            this.itemStringIds = itemStringIds;
            this.itemClickListener = itemClickListener;
            this.lifeCycleListener = lifeCycleListener;
            this.listItemSupport = listItemSupport;
        }

        public void setStrings(String enterPrompt, String helpText) {
            this.enterPrompt = enterPrompt;
            this.helpText = helpText;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Speaker.getInstance().init(this);
        setContentView(R.layout.list);
        mListView = findViewById(R.id.list);
        mListView.setItemsData(mItemList);
        mListAdapter = (BaseAdapter) mListView.getAdapter();
    }

    public void notifyNewLevelEnter(ListTouchFormActivity activity, ListLevel level) {
        // Drops any levels deeper than the one shown before pushing, so the stack keeps one entry
        // per depth.
        while (mLevelList.size() > mCurrentLevel) {
            mLevelList.remove(mLevelList.size() - 1);
        }
        // Remembers where the user was in the level being left, for notifyBackToPreviousLevel.
        if (mCurrentLevel > 0) {
            mLevelList.get(mCurrentLevel - 1).selectedPosition = mListView.getSelectedPosition();
        }
        mLevelList.add(level);
        mCurrentLevel = mLevelList.size();
        showLevel(level, level.listItemSupport, -1);
    }

    public void notifyBackToPreviousLevel(ListTouchFormActivity activity) {
        notifyBackToPreviousLevel(activity, 1);
    }

    public void notifyBackToPreviousLevel(ListTouchFormActivity activity, int whichStep) {
        notifyBackToPreviousLevel(activity, whichStep, true);
    }

    /** Leaving the first level closes the screen. */
    public void notifyBackToPreviousLevel(ListTouchFormActivity activity, int whichStep, boolean isPlaySound) {
        // For example, at depth 3 a step of 1 shows level 2, while a step of 3 gives 0 and closes
        // the screen.
        int target = mCurrentLevel - whichStep;
        if (target < 1) {
            finish();
            return;
        }
        mCurrentLevel = target;
        while (mLevelList.size() > mCurrentLevel) {
            mLevelList.remove(mLevelList.size() - 1);
        }
        ListLevel level = mLevelList.get(mCurrentLevel - 1);
        showLevel(level, level.lifeCycleListener != null ? level.lifeCycleListener : level.listItemSupport, level.selectedPosition);
    }

    private void showLevel(ListLevel level, ItemListSupport support, int selection) {
        if (level.itemStringIds != null) {
            mItemList.clear();
            for (int id : level.itemStringIds) {
                mItemList.add(new MenuCommand(id, getString(id)));
            }
        } else if (support != null) {
            support.fillItemList();
        }
        mListView.setOnItemClickListener(level.itemClickListener);
        // A saved row that no longer exists falls back to none: saved position 5 with 3 rows now
        // gives -1.
        mListView.setSelectedPosition(selection < mItemList.size() ? selection : -1);
        mListAdapter.notifyDataSetChanged();
        mEnterString = level.enterPrompt;
        Speaker.getInstance().speakForce(mEnterString);
    }

    /** Shows new rows, when given, and the click listener of the level shown. */
    public void setData(Activity activity, List<MenuItem> items, AdapterView.OnItemClickListener listener) {
        // A null list keeps the rows shown and only swaps the listener.
        if (items != null) {
            mItemList.clear();
            mItemList.addAll(items);
        }
        mListView.setOnItemClickListener(listener);
        mListAdapter.notifyDataSetChanged();
    }

    public int getCenterKeyCode() {
        return KeyEvent.KEYCODE_DPAD_CENTER;
    }

    public int getEnterKeyCode() {
        return KeyEvent.KEYCODE_ENTER;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mListView != null && !mItemList.isEmpty()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // moveSelection returns the new position, whose row text is spoken, replacing any
                // speech still playing.
                int position = mListView.moveSelection(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
                Speaker.getInstance().speakForce(mItemList.get(position).getCommonSpeakString(this));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Centre or enter clicks the row on a short press's release, so a long press (the screens' own) clicks nothing. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int position = mListView != null ? mListView.getSelectedPosition() : -1;
        // Held 200 ms against a 500 ms long-press timeout, this clicks; held longer, it falls
        // through to the superclass. The row must also be in range, so an empty list or no
        // selection clicks nothing.
        if ((keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) && position >= 0 && position < mItemList.size()
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            mListView.performItemClick(null, position, position);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
