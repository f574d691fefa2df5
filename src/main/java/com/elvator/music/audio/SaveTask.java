/*
 * Runs the trim in the background. It creates the trim folder if needed and calls trimAudio from
 * the source path to the entered name in that folder, returning 200 on success and -1 otherwise.
 * On success, the saved file is announced and its path is passed to MediaUtils.scanMediaFile.
 */
package com.elvator.music.audio;

import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;

import java.io.File;

class SaveTask implements IAsyncTask {
	final SaveHandler handler;
	final String fileName;
	File trimDir;

	SaveTask(SaveHandler saveHandler, String inputContent) {
		handler = saveHandler;
		fileName = inputContent;
		trimDir = AudioCutter.trimDir(saveHandler.ui);
	}

	@Override
	public boolean onFail(int code) {
		return false;
	}

	@Override
	public boolean onSuccess() {
		Fusion.syncTTS(handler.ui.getString(R.string.file_saved_to_memor));
		File dest = new File(trimDir, fileName);
		MediaUtils.scanMediaFile(handler.ui, dest.getAbsolutePath());
		return true;
	}

	@Override
	public Integer doInBackground(AsyncTaskDialog dialog) {
		if (!trimDir.isDirectory())
			trimDir.mkdir();
		File dest = new File(trimDir, fileName);

		boolean isOk = handler.cutter.trimAudio(handler.ui, handler.sourcePath, dest.getAbsolutePath());
		if (isOk)
			return 200;
		else
			return -1;
	}

	@Override
	public void onCanceled() {
	}
}
