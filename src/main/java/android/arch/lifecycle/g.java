/*
 * Turns the callbacks of a headless fragment into lifecycle events for the activity it is attached
 * to. injectIfNeededIn adds one instance per activity, found again by a fixed tag. Each later
 * callback first informs the optional process listener, for create, start and resume only, and
 * then passes the matching event to the activity's registry. Activities that are neither e nor a
 * LifecycleOwner backed by a LifecycleRegistry receive no events.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class g extends Fragment {
    private ActivityInitializationListener mProcessListener;

    public static void injectIfNeededIn(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // Looking up by tag keeps repeated calls for the same activity from adding a second
        // instance.
        Fragment fragment = fm.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag");
        if(fragment == null) {
            fm.beginTransaction().add(new g(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Runs the commit at once instead of later, so the fragment is attached when this
            // method returns.
            fm.executePendingTransactions();
        }

    }

    private void dispatch(Lifecycle.Event event) {
        Activity activity = this.getActivity();
        // e is checked first because its getLifecycle is typed as a LifecycleRegistry and needs no
        // further type check.
        if(activity instanceof e) {
            ((e)activity).getLifecycle().handleLifecycleEvent(event);
        } else if(activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner)activity).getLifecycle();
            // Any other Lifecycle implementation gets no event.
            if(lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry)lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    private void dispatchCreate(ActivityInitializationListener callbacks) {
        if(callbacks != null) {
            callbacks.onCreate();
        }
    }

    private void dispatchStart(ActivityInitializationListener callbacks) {
        if(callbacks != null) {
            callbacks.onStart();
        }
    }

    private void dispatchResume(ActivityInitializationListener callbacks) {
        if(callbacks != null) {
            callbacks.onResume();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The process listener hears each step before the activity's own lifecycle does.
        this.dispatchCreate(this.mProcessListener);
        this.dispatch(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dispatch(Lifecycle.Event.ON_DESTROY);
        // Cleared only after ON_DESTROY has been sent, so the listener is not held past the
        // fragment's end.
        this.mProcessListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.dispatch(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.dispatchResume(this.mProcessListener);
        this.dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.dispatchStart(this.mProcessListener);
        this.dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.dispatch(Lifecycle.Event.ON_STOP);
    }

    /**
     * Only create, start and resume reach this listener; pause, stop and destroy go only to the
     * activity's registry.
     */
    interface ActivityInitializationListener {
        void onResume();

        void onStart();

        void onCreate();
    }
}
