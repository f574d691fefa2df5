/* Stand-in for the maker's sign-in library: the task NewDAuth runs after signing in. */
package com.elvator.support.auth;

import android.content.Context;

import com.elvator.support.app.AsyncTaskDialog;

/**
 * Work done after sign-in: runAfter returns a result code (200 = success), which is then handed
 * to postTask.
 */
public interface IDAuthTask {
    int runAfter(Context context, AsyncTaskDialog dialog, String token);

    void postTask(Context context, int reason, String msg);
}
