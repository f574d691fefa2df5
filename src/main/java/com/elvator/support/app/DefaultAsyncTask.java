package com.elvator.support.app;

/**
 * An IAsyncTask that does nothing on cancel, failure or success unless overridden.
 */
public abstract class DefaultAsyncTask implements IAsyncTask {
    public DefaultAsyncTask() {
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public boolean onFail(int code) {
        // Returns false; AsyncTaskDialog ignores the returned value.
        return false;
    }

    @Override
    public boolean onSuccess() {
        return false;
    }
}
