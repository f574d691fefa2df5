/*
 * Keeps a list of deleted ranges for one song and writes the song out without them. markPoint
 * collects a start and an end position, then showMenu lets the user play, delete, save or clear
 * that range. Deleting appends a Selection to the shared list, which toOriginalTime and
 * toTrimmedTime use to map positions between the shortened playback timeline and the original
 * file. Saving goes through promptFileName and then trimAudio, which reads the file with
 * MediaExtractor and skips each deleted range while copying samples into a new file in trimDir.
 */
package com.elvator.music.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;

import com.elvator.common.MenuItem;
import com.elvator.common.MenuCommand;
import com.elvator.music.MusicPlayUI;
import com.elvator.music.PlaybackManager;
import com.elvator.music.bean.Selection;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioCutter {
	private final String filePath;
	/**
	 * Deleted ranges in the order they were deleted; trimAudio sorts a copy, while the time
	 * mapping methods walk this list as it stands.
	 */
	private final List<Selection> selections = new ArrayList<Selection>();
	/**
	 * markStart is -1 while no start is marked; markEnd is only read once a second mark has set
	 * it, and both are reset to -1 after a deletion.
	 */
	private int markStart = -1, markEnd;

	public AudioCutter(String songPath) {
		filePath = songPath;
	}

	/**
	 * The folder that clips and saved selections are written to: at the external storage root,
	 * named by a string resource.
	 */
	public static File trimDir(Context context) {
		return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.music_trim));
	}

	/**
	 * Action menu for the marked range. Its items are listed as play, delete, save, unselect, but
	 * the switch dispatches on their command ids 0, 1, 3 and 2 respectively.
	 */
	private void showMenu(final MusicPlayUI ui) {
		ListStackDialog.launch(ui, ui.getString(R.string.action_menu), new ListStackDialog.ListLevel() {

			@Override
			public String getTitle() {
				return ui.getString(R.string.operation_menu_inte);
			}

			@Override
			public void loadItems(List<MenuItem> items) {
				final String playLabel;
				if (PlaybackManager.getInstance().getPlayerControl().isPlaying())
					playLabel = ui.getString(R.string.pause_1);
				else
					playLabel = ui.getString(R.string.play);

				items.add(new MenuCommand(0, playLabel));

				items.add(new MenuCommand(1, ui.getString(R.string.delete_selection)));

				items.add(new MenuCommand(3, ui.getString(R.string.save_selection)));

				items.add(new MenuCommand(2, ui.getString(com.elvator.support.R.string.unselect)));
			}

			@Override
			public void onSectionClick(final ListStackDialog dialog, MenuCommand item) {
				switch (item.cmdStrId) {
				case 0:
					// Playing keeps the menu open and hands it to the UI; like the other cases,
					// the range carries both the marked positions and their original-file times.
					Selection selection =
							new Selection(markStart, markEnd, toOriginalTime(markStart), toOriginalTime(markEnd));
					ui.playSelection(selection, dialog);
					return;
				case 1:
					selection =
							new Selection(markStart, markEnd, toOriginalTime(markStart), toOriginalTime(markEnd));
					// Deleted selections are kept in the order they were added, and
					// toOriginalTime and toTrimmedTime depend on that order.
					selections.add(selection);
					ui.onSelectionDeleted(selection);
					markStart = markEnd = -1;
					break;
				case 2:
					// Clearing the marks records nothing, so the next markPoint sets a new start.
					markStart = -1;
					markEnd = -1;
					Fusion.syncTTS(ui.getString(R.string.deselected));
					break;
				case 3:
					final Selection toSave = new Selection(markStart, markEnd, toOriginalTime(markStart),
							toOriginalTime(markEnd));
					// The extension is everything from the last dot of the source path, e.g.
					// ".mp3", and it is appended to the entered name when missing, matching the
					// name promptFileName checked.
					final String ext = filePath.substring(filePath.lastIndexOf("."));
					promptFileName(ui, filePath, new InputDialog.IInputHandler() {
						@Override
						public void onInput(String content) {
							dialog.dismiss();
							if (!content.endsWith(ext))
								content += ext;
							ui.saveTrimmedFile(content, toSave);
						}
					});
					return;
				}
				dialog.dismiss();
			}

		});
	}

	/**
	 * Asks for a file name and passes it to handler only after isValid returns null.
	 */
	private void promptFileName(final MusicPlayUI ui, final String filePath, InputDialog.IInputHandler handler) {
		final String ext = filePath.substring(filePath.lastIndexOf("."));

		InputDialog.openInput(ui, ui.getString(R.string.please_enter_the_na), null, null, InputType.TYPE_CLASS_TEXT, new Validator() {

			@Override
			public boolean isMultiLine() {
				return false;
			}

			@Override
			public int getMaxLength() {
				return -1;
			}

			@Override
			public String getLimitString() {
				return ui.getString(R.string.input_cannot_be_emp);
			}

			@Override
			public String isValid(String text) {
				if (Fusion.isEmpty(text))
					return ui.getString(R.string.input_cannot_be_emp);

				// The extension is added before the lookup, so entering "clip" and "clip.mp3"
				// checks the same file in trimDir.
				if (!text.endsWith(ext))
					text += ext;
				File file = new File(trimDir(ui), text);
				if (file.exists())
					return ui.getString(R.string.this_file_name_alre);
				return null;
			}
		}, handler);
	}

	@SuppressLint("NewApi")
	boolean trimAudio(Context ctx, String orgin, String destFileName) {
		BufferedOutputStream bos = null;
		MediaExtractor extractor = null;
		MediaMuxer muxer = null;

		File file = new File(destFileName);
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(orgin);
			String mime = null;
			int audioTrack = -1;
			// The loop does not stop at the first match, so when several audio tracks exist the
			// last one is used.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				String trackMime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
				if (trackMime.startsWith("audio")) {
					audioTrack = i;
					mime = trackMime;
				}
			}

			if (audioTrack < 0) {
				extractor.release();
				return false;
			}

			extractor.selectTrack(audioTrack);

			// The deleted selections are walked in ascending audio order, whatever order they were
			// deleted in.
			List<Selection> ordered = new ArrayList<Selection>(selections);
			Collections.sort(ordered);
			Selection selection;
			int selectionIndex = 0;
			if (TextUtils.equals(mime, "audio/mp4a-latm")) {
				muxer = new MediaMuxer(destFileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				MediaFormat format = extractor.getTrackFormat(audioTrack);
				int expectedMaxBufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
				// At least 204,800 bytes, or more if the track declares a larger maximum input
				// size.
				final ByteBuffer buffer = ByteBuffer.allocate(Math.max(200 * 1024, expectedMaxBufferSize));
				final int trackIndex = muxer.addTrack(format);
				muxer.start();
				selection = ordered.get(0);
				extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				long sampleTimeOffset = 0;
				int bufferOffset = 0;
				for (;;) {
					int sampleSize = extractor.readSampleData(buffer, bufferOffset);
					if (selection != null) {
						long selectionStartUs = selection.getAudioStartPos() * 1000L;
						long time = extractor.getSampleTime();
						// Selection times are in milliseconds and sample times in microseconds, so
						// 1500 ms becomes 1,500,000 us. The skip fires on the first sample at or
						// after the start.
						if (time >= selectionStartUs) {
							// 跳过选中的片段，后续时间戳相应前移
							selectionIndex++;
							long selectionEndUs = selection.getAudioEndPos() * 1000L;
							extractor.seekTo(selectionEndUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
							// The offset grows by the time actually skipped: a skip triggered at
							// 1,500,000 us that lands on a sync sample at 3,000,000 us adds
							// 1,500,000, so a later sample at 3,200,000 us is written at 1,700,000
							// us.
							sampleTimeOffset += extractor.getSampleTime() - time;
							if (selectionIndex < ordered.size()) {
								selection = ordered.get(selectionIndex);
							} else
								selection = null;
							// No advance here: the next pass reads the sample the seek landed on
							// and tests it against the next range.
							continue;
						}
					}

					if (sampleSize < 0) {
						// Stopping the muxer finishes the MPEG-4 file before its length is checked
						// below.
						muxer.stop();
						muxer.release();
						break;
					}
					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
					bufferInfo.offset = buffer.position();
					bufferInfo.size = sampleSize;
					// Shifting by the accumulated offset closes the gaps left by the skipped
					// ranges in the output timeline.
					bufferInfo.presentationTimeUs = extractor.getSampleTime() - sampleTimeOffset;
					muxer.writeSampleData(trackIndex, buffer, bufferInfo);
					bufferOffset += sampleSize;
					if (bufferOffset >= expectedMaxBufferSize) {
						bufferOffset = 0;
					}

					buffer.clear();
					extractor.advance();
				}
			} else {
				// Other audio types are copied sample by sample into a plain stream, with no
				// container written around them.
				bos = new BufferedOutputStream(new FileOutputStream(file), 200 * 1024);
				selection = ordered.get(0);
				extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				ByteBuffer buffer = ByteBuffer.allocate(200 * 1024);
				for (;;) {
					int sampleSize = extractor.readSampleData(buffer, 0);

					if (selection != null) {
						long selectionStartUs = selection.getAudioStartPos() * 1000L;
						long time = extractor.getSampleTime();
						if (time >= selectionStartUs) {
							// 跳过选中的片段
							++selectionIndex;
							long selectionEndUs = selection.getAudioEndPos() * 1000L;
							extractor.seekTo(selectionEndUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
							if (selectionIndex < ordered.size()) {
								selection = ordered.get(selectionIndex);
							} else
								selection = null;
							continue;
						}
					}
					// Unlike the AAC branch, a zero-length sample also ends the copy.
					if (sampleSize <= 0) {
						break;
					}
					byte[] bdata = new byte[sampleSize];
					buffer.get(bdata, 0, sampleSize);
					bos.write(bdata);
					buffer.clear();
					extractor.advance();
				}
				bos.flush();
				bos.close();
				extractor.release();
				// Nulling extractor keeps the checks below from releasing it a second time.
				extractor = null;
			}

			// An output file with no bytes counts as failure and is removed.
			if (file.length() == 0) {
				if (extractor != null)
					extractor.release();
				file.delete();
				return false;
			}
			if (extractor != null)
				extractor.release();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (muxer != null)
					muxer.stop();
				if (muxer != null)
					muxer.release();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			if (extractor != null)
				extractor.release();
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			file.delete();

			return false;
		} catch (Throwable t) {
			try {
				if (muxer != null)
					muxer.stop();
				if (muxer != null)
					muxer.release();
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			if (extractor != null)
				extractor.release();
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// Non-IO errors leave the destination file in place and reach the caller.
			throw t;
		}
	}

	/**
	 * Returns the first deleted range, in deletion order, whose original-file bounds contain
	 * position, both ends included; null when none does.
	 */
	public Selection selectionAt(int position) {
		for (int i = 0; i < selections.size(); i++) {
			Selection sel = selections.get(i);
			if (sel.getAudioStartPos() <= position && position <= sel.getAudioEndPos()) {
				return sel;
			}

		}
		return null;
	}

	/**
	 * The first call sets the start. A later call at least 200 away sets the end, swapping the two
	 * when needed (start 5000 then 3000 gives start 3000 and end 5000), and opens the menu. A
	 * point closer than 200 to the start is announced and ignored, and the start mark stays.
	 */
	public void markPoint(MusicPlayUI ui, int audioPos) {
		if (markStart == -1) {
			markStart = audioPos;
			Fusion.syncForceTTS(ui.getString(R.string.set_as_starting_poi));
		}
		else if (Math.abs(audioPos - markStart) < 200) {
			Fusion.syncTTS(ui.getString(R.string.the_distance_betwee));
			return;
		}
		else {
			if (audioPos < markStart) {
				markEnd = markStart;
				markStart = audioPos;
			}
			else
				markEnd = audioPos;
			showMenu(ui);
		}
	}

	/**
	 * Saves the whole song minus every deleted range, only when there is at least one; the entered
	 * name goes to SaveHandler, which runs trimAudio in the background.
	 */
	public void saveSelection(final MusicPlayUI ui, final String filePath) {
		if (!hasSelections()) {
			Fusion.syncTTS(ui.getString(R.string.no_operations_to_sa));
			return;
		}

		final String ext = filePath.substring(filePath.lastIndexOf("."));
		promptFileName(ui, filePath, new SaveHandler(this, ext, ui, filePath));
	}

	public boolean hasSelections() {
		return !selections.isEmpty();
	}

	/**
	 * Subtracts every deleted range's duration, e.g. 60000 with two ranges of 5000 gives 50000.
	 */
	public int subtractSelected(int newDuration) {
		for (Selection sel : selections) {
			newDuration -= sel.getSelectDuration();
		}
		return newDuration;
	}

	public boolean hasStartMark() {
		return markStart != -1;
	}

	/**
	 * Maps a position on the shortened timeline back to the original file by adding the duration
	 * of each deleted range that starts at or before it, walking from the latest deletion back.
	 * With one range whose start position is 10000 and duration 5000, 12000 becomes 17000 and 8000
	 * stays 8000.
	 */
	public int toOriginalTime(int curPos) {
		for (int i = selections.size() - 1; i >= 0; i--) {
			Selection s = selections.get(i);
			if (curPos >= s.getStartPos())
				curPos += s.getSelectDuration();
		}
		return curPos;
	}

	/**
	 * Reverse mapping: walks the deletions from the first and subtracts a range's duration when
	 * the position is at or past its end position. With one range ending at 15000 with duration
	 * 5000, 17000 becomes 12000 and 14000 is unchanged.
	 */
	public int toTrimmedTime(int curPos) {
		for (int i = 0; i < selections.size(); i++) {
			Selection s = selections.get(i);
			if (curPos >= s.getEndPos())
				curPos -= s.getSelectDuration();
		}
		return curPos;
	}

}
