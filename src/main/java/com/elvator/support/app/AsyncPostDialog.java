package com.elvator.support.app;

/**
 * Holds the callbacks of a server request.
 */
public class AsyncPostDialog {
    public interface IAsyncPostTask {
        /** Parses the reply and returns its code. */
        int handleResponse(String resp);

        /**
         * Takes no code, unlike IAsyncTask.onFail(int).
         */
        boolean onFail();

        boolean onSuccess();
    }
}
