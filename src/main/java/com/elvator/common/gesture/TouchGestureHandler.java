package com.elvator.common.gesture;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Recognises the gestures of {@link GestureEvents} on a view and calls the listener registered
 * for each code. Given a view, it becomes that view's touch listener; a custom view can instead
 * forward its own events to {@link #onTouchEvent(MotionEvent)}.
 */
public class TouchGestureHandler {
    private final SparseArray<GestureHandler.OnTouchActionListener> listeners = new SparseArray<>();
    private final GestureDetector detector;
    // A fling is well above a slow drag; the moves of a motion this fast are not reported.
    private final int flingVelocity;
    private final VelocityTracker velocity = VelocityTracker.obtain();
    // Whether the finger moves at fling speed at the event under way.
    private boolean fast;
    // Minimum x travel of the second finger for a two-finger swipe.
    private final int swipeThreshold;
    private boolean enabled = true;
    private float downX;
    private float lastX;
    private int secondPointerId = -1;
    private float secondPointerX;
    // Set when a second finger goes down: the touch is then a two-finger swipe, not a move or fling.
    private boolean twoFingers;

    public TouchGestureHandler(Context context, View view) {
        detector = new GestureDetector(context, new Recogniser());
        // Example: with a paging slop of 24 px, the second finger must travel over 48 px.
        swipeThreshold = ViewConfiguration.get(context).getScaledPagingTouchSlop() * 2;
        // An eighth of the maximum fling velocity: with a maximum of 8000 px/s, over 1000 px/s on
        // either axis counts as fast.
        flingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity() / 8;
        if (view != null) {
            // The handled flag is the touch listener's result, so unhandled touches still reach
            // the view.
            view.setOnTouchListener((v, event) -> onTouchEvent(event));
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Registers the listener for a gesture code, replacing any earlier one for that code. */
    public void register(int code, GestureHandler.OnTouchActionListener listener) {
        listeners.put(code, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // While disabled, events go back to the view and no gesture state is updated.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new touch starts as one finger with fresh velocity history.
            twoFingers = false;
            velocity.clear();
        }
        velocity.addMovement(event);
        // 1000 gives pixels per second, the unit of flingVelocity.
        velocity.computeCurrentVelocity(1000);
        // Computed before the detector runs, so onScroll sees the speed at this event.
        fast = isFlingSpeed(velocity.getXVelocity(), velocity.getYVelocity());
        // Runs before the switch below: at ACTION_DOWN its callbacks still see the previous
        // touch's downX.
        boolean handled = detector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                secondPointerId = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Fast moves are left to the fling, so a fling does not also drag.
                if (!fast) {
                    handled |= dispatch(GestureEvents.MOVE, event, event.getX() - lastX);
                }
                // Follows every move, fast or not, so the next slow step counts only its own
                // travel.
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                twoFingers = true;
                // Only the first extra finger is tracked; others are ignored until that one lifts.
                if (secondPointerId == -1) {
                    secondPointerId = event.getPointerId(index);
                    secondPointerX = event.getX(index);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any other finger, the first included, reports no swipe.
                if (event.getPointerId(index) == secondPointerId) {
                    float dx = event.getX(index) - secondPointerX;
                    secondPointerId = -1;
                    // Strictly above the threshold. A shorter travel reports nothing, yet
                    // twoFingers stays set until the next touch.
                    if (Math.abs(dx) > swipeThreshold) {
                        int code = dx > 0 ? GestureEvents.TWO_FINGER_RIGHT : GestureEvents.TWO_FINGER_LEFT;
                        handled |= dispatch(code, event, dx);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reported even after two fingers, with the x moved since the first touch.
                handled |= dispatch(GestureEvents.FINGER_UP, event, event.getX() - downX);
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Calls the listener registered for the code, if any, and returns whether there was one. Once a
     * second finger is down, only the two-finger swipes and the lift are reported.
     */
    private boolean dispatch(int code, MotionEvent event, float distance) {
        GestureHandler.OnTouchActionListener listener = listeners.get(code);
        // FINGER_UP is allowed so a two-finger touch still reports its end.
        boolean oneFingerCode = code != GestureEvents.TWO_FINGER_RIGHT && code != GestureEvents.TWO_FINGER_LEFT
                && code != GestureEvents.FINGER_UP;
        // No listener means unhandled, so the event can still reach the view.
        if (listener == null || (twoFingers && oneFingerCode)) {
            return false;
        }
        listener.onTouchActionPerformed(event, new GestureEvents.GestureAction(code, distance));
        return true;
    }

    private boolean isFlingSpeed(float velocityX, float velocityY) {
        // Either axis past the limit counts; the limit itself does not.
        return Math.abs(velocityX) > flingVelocity || Math.abs(velocityY) > flingVelocity;
    }

    /** Turns what GestureDetector recognises into gesture codes. */
    private class Recogniser extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the touch so the view keeps receiving its moves.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings below the fast limit report nothing.
            if (!isFlingSpeed(velocityX, velocityY)) {
                return false;
            }
            // Measured from the first touch, not from the detector's start event.
            float distance = e2.getX() - downX;
            // Equal speeds go to the vertical codes.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                int code = velocityX > 0 ? GestureEvents.FLING_RIGHT : GestureEvents.FLING_LEFT;
                return dispatch(code, e2, distance);
            }
            // Screen y grows downward, so a negative velocity is upward.
            return dispatch(velocityY < 0 ? GestureEvents.FLING_UP : GestureEvents.FLING_DOWN, e2, distance);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the last position minus the new one, so its negation is the signed step.
            if (Math.abs(distanceX) > Math.abs(distanceY) && !fast) {
                return dispatch(GestureEvents.SCROLL, e2, -distanceX);
            }
            // Mostly vertical or fast steps report nothing.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed only once no second tap can follow, so a double tap does not also report a
            // single tap.
            return dispatch(GestureEvents.SINGLE_TAP, e, 0);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return dispatch(GestureEvents.DOUBLE_TAP, e, 0);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            dispatch(GestureEvents.LONG_PRESS, e, 0);
        }
    }
}
