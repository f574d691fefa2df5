/* Stand-in for an outside key-input library: tells key taps from long presses. */
package lib.input.keys;

import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.util.HashSet;
import java.util.Set;

/**
 * A key released before the long-press timeout is a tap (reported on release). A key held past it
 * is one long press, reported on the first repeat past the timeout or else on release, and then
 * gives no tap.
 */
public class KeyTapDetector {
    private final Set<Integer> longPressed = new HashSet<>();
    private OnKeyTapListener listener;

    public interface OnKeyTapListener {
        boolean onKeyTap(int keyCode);

        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }

    public void setListener(OnKeyTapListener listener) {
        this.listener = listener;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0) {
            longPressed.remove(keyCode);
        }
        if (isLong(event) && longPressed.add(keyCode)) {
            return listener != null && listener.onKeyLongPress(keyCode, event);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (longPressed.remove(keyCode)) {
            return true;
        }
        if (listener == null) {
            return false;
        }
        return isLong(event) ? listener.onKeyLongPress(keyCode, event) : listener.onKeyTap(keyCode);
    }

    private static boolean isLong(KeyEvent event) {
        return event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
    }
}
