/*
 * Builds the title, field and buttons in the constructor, shapes the field from the Validator and
 * the default text, and shows the dialog through the openInput overloads. The OK click is the one
 * path where the Validator decides whether the dialog closes.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.elvator.music.MusicApplication;
import com.elvator.support.Fusion;
import com.elvator.support.R;

/**
 * Asks for a line of text. The title is spoken when the dialog shows; OK runs the Validator,
 * which either has its error spoken (the dialog stays open) or closes the dialog and hands the
 * text on. Cancel and Back just close it.
 */
public class InputDialog extends FullScreenDialog {
    /** Refuses empty or blank text. */
    public static final Validator DefaultValidator = new Validator() {
        @Override
        public boolean isMultiLine() {
            return false;
        }

        @Override
        public int getMaxLength() {
            // A maximum of -1 leaves the field without a LengthFilter, since the constructor adds
            // one only for a positive maximum; 0 behaves the same way.
            return -1;
        }

        @Override
        public String getLimitString() {
            return MusicApplication.getInstance().getString(R.string.input_cannot_be_emp);
        }

        @Override
        public String isValid(String text) {
            // trim makes whitespace-only input such as "   " fail like empty input. Valid text is
            // still passed on untrimmed, because the handler gets the raw field text.
            return text.trim().isEmpty() ? getLimitString() : null;
        }
    };

    private final String title;
    private final EditText edit;

    private InputDialog(Activity activity, String title, String hint, String defaultText, int inputType,
            boolean selectAll, Validator validator, IInputHandler handler) {
        super(activity);
        this.title = title;
        addText(title);
        edit = new EditText(activity);
        // The multi-line flag is ORed into the caller's input type, so the class and the other
        // flags the caller gave are kept.
        edit.setInputType(validator.isMultiLine() ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType);
        edit.setHint(hint);
        if (validator.getMaxLength() > 0) {
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(validator.getMaxLength())});
        }
        // The text is set before the selection so the selection covers it: selectAll highlights
        // all of it, and otherwise the cursor goes to its end. With null default text the field is
        // empty and the cursor sits at 0.
        edit.setText(defaultText);
        if (selectAll) {
            edit.selectAll();
        } else {
            edit.setSelection(edit.length());
        }
        layout.addView(edit);
        addButton(activity.getString(android.R.string.ok), v -> {
            String text = edit.getText().toString();
            String error = validator.isValid(text);
            if (error != null) {
                Fusion.syncForceTTS(error);
                return;
            }
            // A valid text closes the dialog first and then reaches the handler once. An invalid
            // one has already returned above, with the dialog still open.
            dismiss();
            handler.onInput(text);
        });
        addButton(activity.getString(android.R.string.cancel), v -> cancel());
    }

    public static void openInput(Activity activity, String title, String hint, String defaultText, int inputType,
            Validator validator, IInputHandler handler) {
        openInput(activity, title, hint, defaultText, inputType, false, validator, handler);
    }

    public static void openInput(Activity activity, String title, String hint, int inputType,
            Validator validator, IInputHandler handler) {
        openInput(activity, title, hint, null, inputType, false, validator, handler);
    }

    public static void openInput(Activity activity, String title, String hint, String defaultText, int inputType,
            Validator validator, OnValidatorListener listener) {
        // The listener's onValid becomes an IInputHandler through a method reference, so both
        // kinds of callback go through the same constructor.
        openInput(activity, title, hint, defaultText, inputType, false, validator, listener::onValid);
    }

    /** selectAll selects the default text, so typing replaces it. */
    public static void openInput(Activity activity, String title, String hint, String defaultText, int inputType,
            boolean selectAll, Validator validator, IInputHandler handler) {
        new InputDialog(activity, title, hint, defaultText, inputType, selectAll, validator, handler).show();
    }

    @Override
    public void show() {
        super.show();
        // Speaks after super.show, so the title is heard once the dialog is up, cutting off any
        // earlier speech.
        Fusion.syncForceTTS(title);
    }

    public interface IInputHandler {
        void onInput(String text);
    }

    public interface OnValidatorListener {
        void onValid(String value);
    }
}
