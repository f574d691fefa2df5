package com.elvator.common.view;

import com.elvator.common.gesture.TouchGestureHandler;

/**
 * Attaches a list to the gestures recognised on another view.
 */
public class TouchAttacher {
    private final CommonGestureListView listView;

    public TouchAttacher(CommonGestureListView listView) {
        this.listView = listView;
    }

    /**
     * The list's listeners are registered on handler, and the list's own touch events feed handler
     * too.
     */
    public void attach(TouchGestureHandler handler) {
        listView.setTouchHandler(handler);
    }
}
