/* Stand-in for the maker's sign-in library: signs in locally and keeps a token, with no server. */
package com.elvator.support.auth;

import android.content.Context;

/**
 * Holds the sign-in token. loginCloud always succeeds with a local token.
 */
public class NewDAuth {
    private static NewDAuth instance;
    private String authToken;

    public static synchronized NewDAuth getInstance() {
        if (instance == null) {
            instance = new NewDAuth();
        }
        return instance;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String token) {
        this.authToken = token;
    }

    /**
     * Keeps a token for the package, runs the task's runAfter with it and hands the returned code
     * to postTask (no message).
     */
    public void loginCloud(Context context, String packageName, IDAuthTask task) {
        authToken = "local-" + packageName;
        int code = task.runAfter(context, null, authToken);
        task.postTask(context, code, null);
    }
}
