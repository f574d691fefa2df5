package com.elvator.support.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elvator.support.Fusion;

/**
 * Asks the user to confirm a message. The message is spoken when the dialog shows; OK or a
 * slide to the right gives onResult(true), Cancel or Back gives onResult(false).
 */
public class ConfirmDialog extends FullScreenDialog {
    private final String title;
    private String okText;
    private String cancelText;
    private onResultListener listener;
    private GestureDetector gestures;

    public ConfirmDialog(Context context, String title) {
        super(context);
        // The message is both shown and spoken.
        this.title = title;
    }

    public static void open(Activity activity, String message, onResultListener listener) {
        open(activity, message, null, listener);
    }

    public static void open(Activity activity, String message, String okText, onResultListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(activity, message);
        dialog.okText = okText;
        dialog.setOnResultListener(listener);
        dialog.show();
    }

    /** Spoken when the dialog is cancelled, e.g. the prompt of the screen the user returns to. */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOnResultListener(onResultListener listener) {
        this.listener = listener;
    }

    // The views are built here, not in the constructor, so subclasses' overrides can use their
    // own fields.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching the message says it again.
        addText(title).setOnClickListener(v -> Fusion.syncForceTTS(optPromptText()));
        addButton(onOkText(), v -> confirm());
        addButton(getContext().getString(android.R.string.cancel), v -> cancel());
    }

    @Override
    public void show() {
        super.show();
        // Spoken after super.show, so onCreate has built the views; subclasses change the spoken
        // text by overriding optEnteringText.
        Fusion.syncForceTTS(optEnteringText());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Built on the first touch and reused for the life of the dialog.
        if (gestures == null) {
            gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    // Only a fling that travels further right than up or down confirms: dx 120 and
                    // dy 40 confirm, dx 30 and dy 40 do not, and a left fling never does. e1 can
                    // be null when the down was not seen.
                    if (e1 == null || e2.getX() - e1.getX() <= Math.abs(e2.getY() - e1.getY())) {
                        return false;
                    }
                    confirm();
                    return true;
                }
            });
        }
        // Only a fling that confirmed is kept from the dialog's views; every other event reaches
        // the buttons.
        return gestures.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /** Cancel and Back. */
    @Override
    public void cancel() {
        // Super dismisses the dialog and runs any cancel listener; cancel is also what Back calls.
        super.cancel();
        if (cancelText != null) {
            Fusion.syncForceTTS(cancelText);
        }
        // Cancel gives onResult(false) once, after the cancel text is spoken.
        result(false);
    }

    private void confirm() {
        // dismiss does not call cancel, so OK gives onResult(true) and never also false.
        dismiss();
        result(true);
    }

    private void result(boolean ok) {
        // With no listener the answer is dropped.
        if (listener != null) {
            listener.onResult(ok);
        }
    }

    /** The OK button's text. */
    protected String onOkText() {
        // Without okText the button shows the system's OK text.
        return okText != null ? okText : getContext().getString(android.R.string.ok);
    }

    /** Spoken when the message is touched. */
    public String optPromptText() {
        return title;
    }

    /** How to confirm, for prompts that tell it. */
    public String optOkText() {
        return onOkText();
    }

    /** Spoken when the dialog shows. */
    public String optEnteringText() {
        return optPromptText();
    }
}
