/*
 * Takes the name typed into the save dialog, appends the source file's extension when it is
 * missing, and opens a progress dialog that runs SaveTask to trim the song into that file.
 */
package com.elvator.music.audio;

import com.elvator.music.MusicPlayUI;
import com.elvator.music.kc.R;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.InputDialog;

class SaveHandler implements InputDialog.IInputHandler {
	final MusicPlayUI ui;
	final String sourcePath;
	final String suffix;
	final AudioCutter cutter;

	SaveHandler(AudioCutter audioCutter, String ext, MusicPlayUI ctx, String sourcePath) {
		this.cutter = audioCutter;
		suffix = ext;
		ui = ctx;
		this.sourcePath = sourcePath;
	}

	@Override
	public void onInput(String content) {
		final String inputContent;
		if (!content.endsWith(suffix))
			inputContent = content + suffix;
		else
			inputContent = content;
		AsyncTaskDialog.open(ui, null, ui.getString(R.string.save), new SaveTask(this, inputContent));
	}
}
