/*
 * Declares a lifecycle owner, marked deprecated, whose getLifecycle always returns a
 * LifecycleRegistry.
 */
package android.arch.lifecycle;

@Deprecated
public interface e extends LifecycleOwner {
    LifecycleRegistry getLifecycle();
}
