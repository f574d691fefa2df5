/*
 * Unbound service that asks the system media scanner to scan the file path given in the "path"
 * extra. When the scanner connection is already up it scans at once; otherwise it drops any
 * pending connection and opens a new one, and the client scans pendingPath once connected. Only
 * the latest path is kept, so a path that arrives while connecting replaces the earlier one.
 * onDestroy disconnects the scanner.
 */
package com.elvator.music.downloads;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;

public class ScanningProgress extends Service {
	private ScanConnectionClient connectionClient = null;
	private MediaScannerConnection scanner = null;
	private String pendingPath = null;
	
	class ScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
		@Override
		public void onMediaScannerConnected() {
			
			// Reads pendingPath at connect time, so it scans the most recent request, not the one
			// that started the connection.
			if (pendingPath != null) {
				try {
					scanner.scanFile(pendingPath, null);
				} catch (Exception e) {}
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start intents.
		return null;
	}

	@Override
	public void onDestroy() {
		if (scanner != null) {
			scanner.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			pendingPath = intent.getStringExtra("path");
			if (pendingPath != null) {
				if (scanner != null && scanner.isConnected()) {
					scanner.scanFile(pendingPath, null);
				} else {
					// A connection still connecting is dropped; the new one scans the latest path.
					if (scanner != null) {
						scanner.disconnect();
					}
	        		connectionClient = new ScanConnectionClient();
	        		scanner = new MediaScannerConnection(this, connectionClient);
	        		scanner.connect();
				}
			}
		}

		// Falls back to the default start mode from Service.
		return super.onStartCommand(intent, flags, startId);
	}

}
