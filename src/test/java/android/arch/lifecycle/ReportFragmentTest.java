/*
 * Under Robolectric, checks that two calls to g.injectIfNeededIn during onCreate leave the
 * activity with one fragment. It also checks that a full lifecycle run reaches the activity's own
 * registry as six events in order, ending in DESTROYED.
 */
package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    public static class OwnerActivity extends Activity implements e {
        final LifecycleRegistry registry = new LifecycleRegistry(this);
        final List<Lifecycle.Event> events = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The observer appends each event it gets, so the list records both their order and
            // any repeats.
            registry.addObserver((GenericLifecycleObserver) (source, event) -> events.add(event));
            g.injectIfNeededIn(this);
            // The second call is expected to add nothing: the test asserts that there is exactly
            // one fragment.
            g.injectIfNeededIn(this);
        }

        @Override
        public LifecycleRegistry getLifecycle() {
            return registry;
        }
    }

    @Test
    public void reportFragmentIsAddedOnceAndDispatchesEachEvent() {
        // setup() takes the activity through create, start and resume, which gives the first three
        // expected events.
        ActivityController<OwnerActivity> controller = Robolectric.buildActivity(OwnerActivity.class).setup();
        OwnerActivity activity = controller.get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        controller.pause().stop().destroy();
        assertEquals(List.of(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME,
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY), activity.events);
        assertEquals(Lifecycle.State.DESTROYED, activity.registry.getCurrentState());
    }
}
