package com.elvator.common.gesture;

/**
 * The table of touch gesture codes that screens register listeners for, and the action handed
 * to those listeners.
 */
public class GestureEvents {
    /** Fling up (the playing screen plays the previous song). */
    public static final int FLING_UP = 1;
    /** Fling down (the playing screen plays the next song). */
    public static final int FLING_DOWN = 2;
    /** Fling left: back. */
    public static final int FLING_LEFT = 3;
    /** Fling right. */
    public static final int FLING_RIGHT = 4;
    /**
     * Listeners are keyed by these values, so every code must stay distinct.
     */
    public static final int SINGLE_TAP = 20;
    public static final int DOUBLE_TAP = 21;
    public static final int LONG_PRESS = 23;
    /** Every move of a finger that is down; the distance is the x moved since the previous event. */
    public static final int MOVE = 25;
    /** One mostly horizontal scroll step; the distance is its signed x distance. */
    public static final int SCROLL = 26;
    /** The last finger is lifted. */
    public static final int FINGER_UP = 27;
    /** Two-finger swipe to the right (the playing screen seeks forward 500 ms). */
    public static final int TWO_FINGER_RIGHT = -8;
    /** Two-finger swipe to the left (the playing screen seeks back 500 ms). */
    public static final int TWO_FINGER_LEFT = -9;

    /** A recognised gesture: its code and, for flings, scrolls and moves, the signed x distance. */
    public static class GestureAction {
        private final int code;
        /**
         * Lifts carry the x moved since the first touch, two-finger swipes the second finger's x
         * travel, taps and long press 0.
         */
        private final float distance;

        public GestureAction(int code, float distance) {
            this.code = code;
            this.distance = distance;
        }

        public int getCode() {
            return code;
        }

        public float getDistance() {
            return distance;
        }
    }
}
