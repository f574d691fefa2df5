package com.elvator.common.gesture;

import android.view.MotionEvent;

/**
 * Holds the listener type that receives recognised gestures.
 */
public class GestureHandler {
    /** Called with the touch event that completed a gesture and the gesture itself. */
    public interface OnTouchActionListener {
        /**
         * Runs within the handler's onTouchEvent call, on the thread delivering the touch.
         */
        void onTouchActionPerformed(MotionEvent event, GestureEvents.GestureAction action);
    }
}
