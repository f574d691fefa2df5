/*
 * Sends touch sequences, built by hand, through a View that has a TouchGestureHandler attached. It
 * advances Robolectric's main looper so that timed gestures can fire, then checks the
 * GestureEvents codes and distances that the recording listeners saw.
 */
package com.elvator.common.gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Real touch sequences on a view, and the codes of GestureEvents they are recognised as. */
@RunWith(RobolectricTestRunner.class)
public class TouchGestureHandlerTest {
    private final List<Integer> codes = new ArrayList<>();
    private final List<Float> distances = new ArrayList<>();
    private View view;
    private long down;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        TouchGestureHandler handler = new TouchGestureHandler(view.getContext(), view);
        // Listeners exist only for this fixed list of codes; each one records the code and the
        // distance of every action it receives.
        for (int code : new int[]{1, 2, 3, 4, 20, 21, 23, 25, 26, 27, -8, -9}) {
            handler.register(code, (event, action) -> {
                codes.add(action.getCode());
                distances.add(action.getDistance());
            });
        }
    }

    /** One touch event of one finger at x, ms after the finger went down. */
    private void touch(int action, long ms, float x) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = SystemClock.uptimeMillis();
        }
        // Every event shares the down time of the last ACTION_DOWN and comes ms after it, at y
        // 100, so each sequence reads as one continuous touch.
        MotionEvent event = MotionEvent.obtain(down, down + ms, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the detector's timers run; returns the codes seen since the last call, each once. */
    private List<Integer> recognised(int ms) {
        // Advancing the looper's clock runs delayed messages such as the long-press timer. codes
        // is then deduplicated in first-seen order and cleared, while distances keeps growing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        List<Integer> seen = new ArrayList<>();
        for (Integer code : codes) {
            if (!seen.contains(code)) {
                seen.add(code);
            }
        }
        codes.clear();
        return seen;
    }

    @Test
    public void tapFlingRightAndLongPress() {
        touch(MotionEvent.ACTION_DOWN, 0, 100);
        touch(MotionEvent.ACTION_UP, 50, 100);
        assertEquals(Arrays.asList(GestureEvents.FINGER_UP, GestureEvents.SINGLE_TAP), recognised(500));

        touch(MotionEvent.ACTION_DOWN, 0, 50);
        touch(MotionEvent.ACTION_MOVE, 20, 100);
        touch(MotionEvent.ACTION_MOVE, 40, 150);
        touch(MotionEvent.ACTION_UP, 60, 200);
        assertEquals(Arrays.asList(GestureEvents.FLING_RIGHT, GestureEvents.FINGER_UP), recognised(500));
        // The fling's distance is the last x minus the first, 200 − 50 = 150. It is the
        // second-to-last entry because FINGER_UP is recorded after it.
        assertEquals(150f, distances.get(distances.size() - 2), 0f);

        touch(MotionEvent.ACTION_DOWN, 0, 100);
        // Holding still for 1000 ms of looper time is expected to fire the long press before any
        // release; the later up then gives FINGER_UP alone.
        assertEquals(Arrays.asList(GestureEvents.LONG_PRESS), recognised(1000));
        touch(MotionEvent.ACTION_UP, 1000, 100);
        assertEquals(Arrays.asList(GestureEvents.FINGER_UP), recognised(500));
    }

    /** A slow drag lifted while moving gives moves of its own x steps and no fling; a two-finger swipe gives the swipe alone. */
    @Test
    public void dragAndTwoFingerSwipe() {
        touch(MotionEvent.ACTION_DOWN, 0, 50);
        // Ten moves spread over a second, each 10 px to the right, taking x from 60 to 150.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, i * 100, 50 + i * 10);
        }
        touch(MotionEvent.ACTION_UP, 1100, 160);
        assertEquals(Arrays.asList(GestureEvents.MOVE, GestureEvents.SCROLL, GestureEvents.FINGER_UP), recognised(500));
        assertEquals(10f, distances.get(8), 0f);

        // Both fingers move 150 px left; the second is lifted first.
        distances.clear();
        down = SystemClock.uptimeMillis();
        float[][] xs = {{250}, {250, 250}, {175, 175}, {100, 100}, {100, 100}, {100}};
        // Pointer index 1, shifted into the action bits, marks the second finger on POINTER_DOWN
        // and POINTER_UP. The POINTER_UP event still carries both fingers, and the final UP
        // carries only the first.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            int fingers = xs[i].length;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
            for (int f = 0; f < fingers; f++) {
                ids[f] = new MotionEvent.PointerProperties();
                ids[f].id = f;
                at[f] = new MotionEvent.PointerCoords();
                at[f].x = xs[i][f];
                at[f].y = 100 + 100 * f;
            }
            // The events are 30 ms apart, and the second finger runs 100 px below the first.
            MotionEvent event = MotionEvent.obtain(down, down + i * 30, actions[i], fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(Arrays.asList(GestureEvents.TWO_FINGER_LEFT, GestureEvents.FINGER_UP), recognised(500));
        // The distance is signed: 100 − 250 = −150 for the move to the left.
        assertEquals(-150f, distances.get(0), 0f);
    }
}
