package com.elvator.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to confirm the "PromptString" extra. The prompt is spoken, and each button speaks
 * its text when it gets focus. OK (android.R.id.button1) returns RESULT_OK; Cancel
 * (android.R.id.button2) and back return RESULT_CANCELED.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives a null prompt: the text stays empty and nothing is spoken.
        String prompt = getIntent().getStringExtra("PromptString");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(prompt);
        layout.addView(text);
        layout.addView(button(android.R.id.button1, android.R.string.ok, RESULT_OK));
        layout.addView(button(android.R.id.button2, android.R.string.cancel, RESULT_CANCELED));
        setContentView(layout);
        // Queued, so speech still running from the previous screen finishes first.
        Speaker.getInstance().speak(prompt);
    }

    private Button button(int id, int textId, int resultCode) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(textId);
        button.setOnClickListener(v -> {
            // The result is set before finish so the caller receives it.
            setResult(resultCode);
            finish();
        });
        button.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Speaks the button's own text, which is in the device language.
                Speaker.getInstance().speak(button.getText().toString());
            }
        });
        return button;
    }
}
