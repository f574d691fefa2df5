package com.elvator.support.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.support.Fusion;

/**
 * Base of the support dialogs: a full-screen dialog whose views are stacked in one vertical
 * layout built in code.
 */
public class FullScreenDialog extends Dialog {
    protected final LinearLayout layout;

    public FullScreenDialog(Context context) {
        // This theme fills the screen and shows no title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Set here, so subclasses can add views in their constructor or in onCreate.
        setContentView(layout);
    }

    protected TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // Views are stacked top to bottom in the order they are added.
        layout.addView(view);
        return view;
    }

    /** A button that speaks its text when it gets the focus. */
    protected Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // syncTTS queues the text, so it follows what is being said.
        button.setOnFocusChangeListener((v, hasFocus) -> {
            // Spoken only when the button gains focus, not when it loses it.
            if (hasFocus) {
                Fusion.syncTTS(text);
            }
        });
        layout.addView(button);
        return button;
    }

    public interface onResultListener {
        void onResult(boolean ok);
    }
}
