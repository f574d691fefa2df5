package com.elvator.support.app;

/**
 * Work run by AsyncTaskDialog: doInBackground off the main thread, then onSuccess (result 200)
 * or onFail on the main thread, or onCanceled when the user leaves with Back.
 */
public interface IAsyncTask {
    /**
     * Runs off the main thread; a null result reaches onFail as -1.
     */
    Integer doInBackground(AsyncTaskDialog dialog);

    void onCanceled();

    boolean onFail(int code);

    boolean onSuccess();
}
