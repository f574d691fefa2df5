/*
 * Confirmation dialog for the player screen. Its prompt is the given text followed by how to
 * confirm: the ok string when CommonUtil.hasKeyboard() is true, the slide-right hint otherwise.
 * The same text is used when the dialog is entered.
 */
package com.elvator.music;

import android.content.Context;

import com.elvator.common.CommonUtil;
import com.elvator.music.kc.R;
import com.elvator.support.app.ConfirmDialog;

class PlayPromptDialog extends ConfirmDialog {

    final MusicPlayUI playUi;

    final String prompt;

    PlayPromptDialog(MusicPlayUI playUi, final Context context, String title, String prompt) {
        super(context, title);
        this.playUi = playUi;
        this.prompt = prompt;
    }

    @Override
    protected String onOkText() {
        return playUi.getString(R.string.ok);
    }

    @Override
    public String optPromptText() {
        return this.prompt + optOkText();
    }

    @Override
    public String optOkText() {
        return CommonUtil.hasKeyboard() ?
                playUi.getString(R.string.ok)
                : playUi.getString(R.string.slide_right_ok);
    }

    @Override
    public String optEnteringText() {
        return optPromptText();
    }
}
