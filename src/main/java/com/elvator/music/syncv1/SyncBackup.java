/*
 * Backs up and restores the preference file and database files named in the two arrays through the
 * cloud sync service. backupToCloud zips the existing files with zipBackup on a background task,
 * then uploads the zip, asking first on mobile data. restoreFromCloud downloads a chosen backup
 * and unzips it into a sync directory. It then copies the databases over the app's own and replays
 * each preference XML into the live preferences through a temporary copy.
 */
package com.elvator.music.syncv1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.elvator.common.FileUtil;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.auth.syncv1.Sync;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.auth.syncv1.SyncUtil;
import com.elvator.support.text.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncBackup {
	/**
	 * Preference file names without ".xml"; zipBackup adds the suffix when matching shared_prefs
	 * entries.
	 */
	private final static String[] preferenceFiles = new String[] {
			"com.elvator.music_preferences",
	};

	/**
	 * Resolved through getDatabasePath for backup; the same names pick which unzipped files
	 * restore copies back.
	 */
	private final static String[] databaseFiles = new String[] {
			"music.db", "db_playhistory"
	};

	public static void backupToCloud(Activity activity, String token) {
		// The same cache path serves every backup; its length is what the mobile-data prompt
		// shows.
		File zipFile = new File(activity.getCacheDir(), "music.zip");

		AsyncTaskDialog.open(activity, activity.getString(R.string.light_up_the_music), activity.getString(R.string.data_ready_to_sync),
				new DefaultAsyncTask() {
		
			@Override
			public Integer doInBackground(AsyncTaskDialog dialog) {
				try {
					// Result codes are -2 when no file exists to zip, 200 on success and -1 when
					// zipping throws; onFail maps -2 and -3 to their own messages.
					if (!zipBackup(activity, zipFile))
						return -2; // no data to sync
					else
						return 200; // success
				} catch (IOException e) {
					e.printStackTrace();
				}
				return -1; // fail
			}
				
			@Override
			public boolean onFail(int code) {
				Fusion.syncForceTTS(activity.getString(code == -2 ? R.string.no_data_to_sync : (code == -3 ? R.string.no_network_connecti : R.string.backup_failed_unab)));
				return true;
			}
		
			@Override
			public boolean onSuccess() {
				// Mobile data asks for confirmation showing the zip size before uploading.
				// Other types upload at once.
				if (Fusion.getNetworkType(activity) == ConnectivityManager.TYPE_MOBILE) {
					ConfirmDialog.open(activity, activity.getString(R.string.this_synchronized_consume_data_w, Formatter.formatSize(activity, zipFile.length())), confirmed -> {
						if (confirmed) {
							Sync.upload(activity, token, SyncType.SYNC_MUSIC, zipFile, true);
						}
					});
				} else {
					Sync.upload(activity, token, SyncType.SYNC_MUSIC, zipFile, true);
				}
				return true;
			}
		});
	}

	public static void restoreFromCloud(final Activity activity, final String token, final int syncid) {
		final File syncDir = SyncUtil.syncDir(activity, "musicsync");

		Sync.restore(activity, token, SyncType.SYNC_MUSIC, syncid, new Sync.IRestoreHandler() {
			@Override
			public boolean onDownload(File zipFile) {
				try {
					Zip.upZipFile(zipFile, syncDir.getAbsolutePath());

					// Only unzipped files whose names exactly match databaseFiles are taken, each
					// copied onto the database path of the same name.
					File[] databaseBackups = syncDir.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							for (String f : databaseFiles) {
								if (TextUtils.equals(filename, f))
									return true;
							}
							return false;
						}
					});

					if (databaseBackups != null) {
						for (File f : databaseBackups) {
							String filename = f.getName();
							copyFile(f, activity.getDatabasePath(filename));
						}
					}

					File[] files = syncDir.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith(".xml");
						}
					});

					if (files == null)
						return false;

					// Each XML is copied into shared_prefs with "temp" added, so
					// com.elvator.music_preferences.xml becomes
					// com.elvator.music_preferencestemp.xml. That copy is then opened as
					// preferences so its values can be read with their types.
					for (int i = 0; i < files.length; i++) {
						File src = files[i];
						String filename = src.getName();
						String preferenceName = filename.substring(0, filename.length()-4);
						File destFile = new File(activity.getFilesDir().getParent(), "shared_prefs/" + preferenceName + "temp.xml");
						copyFile(src, destFile);

						SharedPreferences prefs = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
						SharedPreferences tempPrefs = activity.getSharedPreferences(preferenceName + "temp", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// Clearing first drops keys that the backup does not contain.
						editor.clear();

						for (Map.Entry<String, ?> item : tempPrefs.getAll().entrySet()) {
							String key = item.getKey();
							Object value = item.getValue();
							if (value instanceof Boolean) {
								editor.putBoolean(key, (Boolean)value);
							} else if (value instanceof String) {
								editor.putString(key, (String)value);
							} else if (value instanceof Integer) {
								editor.putInt(key, (Integer)value);
							} else if (value instanceof Float) {
								editor.putFloat(key, (Float)value);
							} else if (value instanceof Long) {
								editor.putLong(key, (Long)value);
							} else if (value instanceof Set) {
								editor.putStringSet(key, (Set<String>)value);
							}
						}
						// commit writes synchronously, so the live preferences are saved before
						// the temporary file is deleted.
						editor.commit();
						destFile.delete();
						try {
							// Looked up by reflection; if the call fails, the exception is printed
							// and the loop goes on with the next file.
							Method deleteSharedPreferences = Context.class.getDeclaredMethod(
									"deleteSharedPreferences", String.class);
							deleteSharedPreferences.invoke(activity, preferenceName + "temp");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The handler returns false after the copies finish, and true after an
					// exception whose message went to Fusion.syncForceTTS.
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					Fusion.syncForceTTS(activity.getString(R.string.failed_to_restore_d));
					return true;
				} finally {
					// Runs whatever the outcome, so the unzipped files are removed after every
					// restore attempt.
					FileUtil.deleteDir(syncDir);
				}
			}
		});
	}

	public static boolean zipBackup(Context context, File outputFile) throws IOException {
		// listFiles gives null when shared_prefs is missing, which is checked below.
		File[] sharedFiles = new File(context.getFilesDir().getParent(), "shared_prefs").listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				for (String f : preferenceFiles) {
					if (TextUtils.equals(f + ".xml", filename))
						return true;
				}
				return false;
			}
		});

		File[] fileList = new File[databaseFiles.length];
		for (int i = 0; i < databaseFiles.length; i++) {
			fileList[i] = context.getDatabasePath(databaseFiles[i]);
		}

		List<File> filesExist = new ArrayList<File>();
		for (int i = 0; i < fileList.length; i++) {
			// Databases that do not exist yet are skipped instead of failing the zip.
			if (fileList[i].exists()) {
				filesExist.add(fileList[i]);
			}
		}
		if (sharedFiles != null) {
			for (int i = 0; i < sharedFiles.length; i++) {
				filesExist.add(sharedFiles[i]);
			}
		}

		// False means nothing exists to back up and no zip is written.
		if (filesExist.isEmpty())
			return false;
		Zip.zipFiles(filesExist, outputFile);

		return true;
	}

	/**
	 * Copies the whole file by channel transfer, overwriting dst. Errors are printed and thrown, so
	 * the caller stops rather than carry on with a partial copy.
	 */
	private static void copyFile(File src, File dst) throws IOException {
		FileChannel in = new FileInputStream(src).getChannel();
		FileChannel out = null;

		try {
			out = new FileOutputStream(dst).getChannel();
			// transferTo may copy less than asked, so it is repeated until the whole file is copied.
			for (long position = 0; position < in.size(); ) {
				position += in.transferTo(position, in.size() - position, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

}
