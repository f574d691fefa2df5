/*
 * Wraps one of three song sources behind one interface, setting a type code from the runtime class
 * passed in: 1 for LocalSongItem, 3 for DownloadItem, 5 for UriItem. getName dispatches on that
 * code to the matching wrapped item. Any other object leaves type 0 and all wrapped items null, so
 * getName returns "". Only local songs supply an artist and a label, and only download items set
 * downloaded and sourceName.
 */
package com.elvator.music;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.music.kc.R;

import java.io.File;
import java.util.regex.Pattern;

public class SongItemWrapper {
    private int type = 0;
    private String sourceName = null;
    private String label = null;
    private boolean downloaded = false;
    private boolean finished = false;
    private File file = null;
    private int size = 0;

	private Context context = null;

	private LocalSongItem localSong = null;

	private DownloadItem downloadItem = null;
	private UriItem uriItem = null;

	private boolean cached = false;
	private boolean locked = false;

	static {
		Pattern.compile("attachment;\\s*filename\\s*=\\s*\"*([^\"]*)\"*");
	}

	public SongItemWrapper(Context context, Object songItem) {
		this.context = context;

		if (songItem instanceof LocalSongItem) {
			this.type = 1;
			this.downloaded = false;
			this.localSong = (LocalSongItem) songItem;

			// For local songs the label is the file path held in data.
			this.setLabel(localSong.data);
		} else if (songItem instanceof DownloadItem) {
			this.type = 3;
			this.downloadItem = (DownloadItem) songItem;
			this.downloaded = true;
			this.sourceName = downloadItem.getSourceName();
		} else if (songItem instanceof UriItem) {
			this.type = 5;
			this.downloaded = false;
			this.uriItem = (UriItem) songItem;
		}
	}
	
	/**
	 * Only type 1 reads an artist; every other type, and a local song with an empty artist, gets
	 * the localized unknown string.
	 */
	public String getArtist() {
		String artist = null;
		if (this.type == 1) {
			artist = this.localSong.getActist();
		}
		
		if (TextUtils.isEmpty(artist)) {
			return context.getString(R.string.unknown);
		}
		
		return artist;
	}
	
	public void setType(int type) {
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * When not downloaded this reads file, which no constructor sets; without it the length is 0.
	 */
	public long getLength() {
		if(downloaded){
			return size;
		}else{
			return file == null ? 0 : file.length();
		}
	}

	public void setSize(int size) {
	}

	public String getLabel() {
		return label;
	}

	public LocalSongItem getLocalSong() {
		return localSong;
	}

	/**
	 * Types 1, 3 and 5 each read their own wrapped item; the order of checks does not matter since
	 * the codes are exclusive.
	 */
	public String getName(){
		if(type == 1){
			return localSong.getItem();
		}
		if(type == 3){
			return downloadItem.getName();
		}else if(type == 5){
			return uriItem.getTitle();
		}

		return "";
	}
	
	public int getType() {
		return type;
	}

	public long getFileLength() {
		return file == null ? 0 : file.length();
	}

	public String getSourceName() {
		return sourceName;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isCached() {
		return cached;
	}

	public boolean isLocked() {
		return locked;
	}

}
