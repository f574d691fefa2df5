package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.common.MenuItem;
import com.elvator.common.gesture.GestureEvents;
import com.elvator.common.gesture.GestureHandler;
import com.elvator.common.gesture.TouchGestureHandler;

import java.util.List;

/**
 * The list of a spoken screen: rows of MenuItem, a selected row moved by keys, and touch
 * gestures handed to the listener registered for each gesture code.
 */
public class CommonGestureListView extends ListView {
    /**
     * Kept by gesture code so setTouchHandler can register them again on another handler. A second
     * listener for the same code replaces the first.
     */
    private final SparseArray<GestureHandler.OnTouchActionListener> gestureListeners = new SparseArray<>();
    private TouchGestureHandler gestureHandler;
    /**
     * -1 means no row is selected yet; moveSelection then starts at the first or last row.
     */
    private int selectedPosition = -1;
    private boolean extendsTouchFormActivity = true;
    // Set when the long-press listener took the touch under way.
    private boolean longPressed;

    public CommonGestureListView(Context context) {
        this(context, null);
    }

    public CommonGestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The screen handles the keys (ListTouchFormActivity.onKeyDown), so the list takes no key focus.
        setFocusable(false);
        // Fed by this list's onTouchEvent below.
        gestureHandler = new TouchGestureHandler(context, null);
    }

    /**
     * Registering a code again replaces its listener, here and in the handler.
     */
    public void setGestureListener(int code, GestureHandler.OnTouchActionListener listener) {
        if (code == GestureEvents.LONG_PRESS) {
            // The long press is the listener's: the row under the finger is not clicked on release.
            setOnItemLongClickListener((parent, view, position, id) -> true);
            // Copied to a local because listener is reassigned below and the lambda needs an
            // effectively final value.
            GestureHandler.OnTouchActionListener onLongPress = listener;
            listener = (event, action) -> {
                // Set before the listener runs, so the release that follows is turned into a
                // cancel even if the listener throws or opens another screen.
                longPressed = true;
                onLongPress.onTouchActionPerformed(event, action);
            };
        }
        gestureListeners.put(code, listener);
        gestureHandler.register(code, listener);
    }

    /** Lets another view's gestures drive this list. */
    void setTouchHandler(TouchGestureHandler handler) {
        // Listeners registered later go to this handler, and this list's own touch events feed it
        // from now on.
        gestureHandler = handler;
        for (int i = 0; i < gestureListeners.size(); i++) {
            handler.register(gestureListeners.keyAt(i), gestureListeners.valueAt(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared at every new touch, so one long press never swallows the release of a later
            // touch.
            longPressed = false;
        }
        // The gesture handler sees every event first, the release included, so its finger-up
        // gesture still fires when the list gets a cancel.
        boolean handled = gestureHandler.onTouchEvent(event);
        if (longPressed && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Once the long press was taken, the list gets a cancel in place of the release, so no row is clicked.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        // The list always gets the event, so it still scrolls and clicks; a gesture the handler
        // took also counts as handled.
        return super.onTouchEvent(event) || handled;
    }

    /** The row the keys moved to, or -1. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** Moves the selected row by delta, wrapping around, and returns it. */
    public int moveSelection(int delta) {
        int count = getAdapter().getCount();
        // Adding count keeps the sum non-negative when delta is at least -count. With 5 rows, row
        // 0 and delta -1 give (0 - 1 + 5) % 5 = 4; row 4 and delta 1 give 0.
        selectedPosition = selectedPosition < 0 ? (delta > 0 ? 0 : count - 1) : (selectedPosition + delta + count) % count;
        setSelection(selectedPosition);
        return selectedPosition;
    }

    public void setExtendsTouchFormActivity(boolean extendsTouchFormActivity) {
        this.extendsTouchFormActivity = extendsTouchFormActivity;
    }

    public void setItemsData(List<MenuItem> items) {
        setAdapter(new ItemsAdapter(items));
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // A tap also moves the key selection to the tapped row.
        selectedPosition = position;
        return super.performItemClick(view, position, id);
    }

    private static class ItemsAdapter extends BaseAdapter {
        private final List<MenuItem> items;

        ItemsAdapter(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            // Padding is in pixels; setTextSize(float) is in sp.
            view.setPadding(24, 24, 24, 24);
            view.setTextSize(20);
            view.setText(items.get(position).getCommonTitle());
            return view;
        }
    }
}
