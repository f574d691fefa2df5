/*
 * Entry screen for music sync, with its mode chosen by the launching intent. For action.transfer,
 * it zips the data with SyncBackup.zipBackup on a background task and returns the zip as a content
 * URI with read permission, then finishes. Otherwise it needs an auth token from the token extra
 * or from NewDAuth. It then opens a SyncFragment whose restore and backup handlers call SyncBackup
 * with the current token, or finishes if no token is found.
 */
package com.elvator.music.syncv1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.IOnBackupHandler;
import com.elvator.support.auth.syncv1.IOnRecoverHandler;
import com.elvator.support.auth.syncv1.SyncFile;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.io.IOException;

public class Syncv1Activity extends CommonListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();

		if (TextUtils.equals("action.transfer", intent.getAction())) {
			AsyncTaskDialog.open(this, null, getString(R.string.prepare_data), new IAsyncTask() {
				final File zipFile = new File(getCacheDir(), "music.zip");
				@Override
				public Integer doInBackground(AsyncTaskDialog dialog) {
					try {
						// Nothing is written when there is no data, so a zip left by an earlier run
						// is not taken as this run's.
						if (SyncBackup.zipBackup(Syncv1Activity.this, zipFile))
							return 200;
						else
							Fusion.syncForceTTS(getString(R.string.no_data_to_sync));
					} catch (IOException e) {
						e.printStackTrace();
						Fusion.syncForceTTS(getString(R.string.error_synchronizing));
					}
					return -1;
				}

				@Override
				public void onCanceled() {

				}

				@Override
				public boolean onFail(int code) {
					// Every failure closes the screen; the reason was already passed to
					// Fusion.syncForceTTS in doInBackground.
					finish();
					return true;
				}

				@Override
				public boolean onSuccess() {
					Intent newintent = new Intent();
					// The zip is shared through this FileProvider authority, and the read grant on
					// the result intent lets the receiving caller open the URI.
					Uri fileUri = FileProvider.getUriForFile(Syncv1Activity.this, "com.elvator.music.fileprovider", zipFile);
					newintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					newintent.setData(fileUri);
					setResult(RESULT_OK, newintent);
					finish();
					return true;
				}
			});
		} else {
			String token = intent.getStringExtra("token");
			if (Fusion.isEmpty(token)) {
				token = NewDAuth.getInstance().getAuthToken();
			}
			if (!Fusion.isEmpty(token)) {
				// The token is stored back into NewDAuth because both handlers below read it from
				// there when they run, even when it came from the intent.
				NewDAuth.getInstance().setAuthToken(token);
				enter(new SyncFragment(this, SyncType.SYNC_MUSIC, new IOnRecoverHandler() {
					@Override
					public void run(SyncFile syncFile) {
						SyncBackup.restoreFromCloud(Syncv1Activity.this, NewDAuth.getInstance().getAuthToken(), syncFile.getId());
					}
				}, new IOnBackupHandler() {
					@Override
					public void run(SyncType syncType) {
						SyncBackup.backupToCloud(Syncv1Activity.this, NewDAuth.getInstance().getAuthToken());
					}
				}));
			} else {
				Fusion.syncForceTTS(getString(R.string.you_need_to_log_in));
				finish();
			}
		}
	}

}
