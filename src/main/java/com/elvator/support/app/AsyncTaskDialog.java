package com.elvator.support.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.elvator.support.Fusion;

/**
 * Shows and speaks a message while a task runs on a background thread, then closes and hands
 * the result to the task on the main thread. Back cancels: the result is then dropped.
 */
public class AsyncTaskDialog extends FullScreenDialog {
    private AsyncTaskDialog(Activity activity) {
        super(activity);
    }

    public static void open(Activity activity, String title, String message, IAsyncTask task) {
        AsyncTaskDialog dialog = new AsyncTaskDialog(activity);
        if (title != null) {
            dialog.addText(title);
        }
        dialog.addText(message);
        // Back cancels the dialog: onCanceled runs, and the result is later dropped.
        dialog.setOnCancelListener(d -> task.onCanceled());
        dialog.show();
        // Cuts off any earlier speech.
        Fusion.syncForceTTS(message);
        Handler main = new Handler(Looper.getMainLooper());
        // doInBackground runs on this thread, so it must not touch views.
        new Thread(() -> {
            Integer result = task.doInBackground(dialog);
            main.post(() -> {
                // A dialog cancelled or closed meanwhile gets neither onSuccess nor onFail.
                if (!dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
                // Null is checked first, so unboxing cannot throw.
                if (result != null && result == 200) {
                    task.onSuccess();
                } else {
                    // A null result reaches onFail as -1.
                    task.onFail(result == null ? -1 : result);
                }
            });
        }).start();
    }
}
