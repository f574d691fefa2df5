/*
 * Holds a Uri and a display title, both set only by the constructor and read through getters.
 */
package com.elvator.music;

import android.net.Uri;

class UriItem {
	private String title = null;
	private Uri uri = null;

	public UriItem(Uri uri, String title) {
		this.title = title;
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public Uri getUri() {
		return uri;
	}

}
