/*
 * Static helpers that open an audio file with MediaExtractor to find its first audio track, read
 * that track's MIME type, or cut a time range from it, either as raw sample bytes or as an MP4
 * written with MediaMuxer; another helper asks the media scanner to index a file. No state is
 * shared: each call builds its own extractor from a path and releases it before returning. Times
 * passed in are milliseconds and are multiplied by 1000 to get the extractor's microseconds.
 */
package com.elvator.music.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaUtils
{
	/** 查找音频轨道的索引。 @return 音频轨道索引，从0开始；-1表示未找到 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static int findAudioTrack(MediaExtractor mexFile)
	{
		// Returns the first matching track, so a file with several audio tracks always yields the
		// lowest index.
		for (int i = 0; i < mexFile.getTrackCount(); ++i)
		{
			if (mexFile.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio"))
				return i;
		}
		return -1;
	}

	/** 获取audio部分的MIME */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static String getAudioMimeType(String filePath)
	{
		MediaExtractor extractor = new MediaExtractor();
		try
		{
			extractor.setDataSource(filePath);
			for (int i = 0; i < extractor.getTrackCount(); ++i)
			{
				String mimeType = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
				if (mimeType.startsWith("audio"))
					return mimeType;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path, including the early return from inside the loop.
			extractor.release();
		}
		// Reached when no track's MIME begins with "audio" or when opening the file threw.
		return null;
	}
	
	/** 刷新媒体文件 */
	public static void scanMediaFile(Context context, String filePath)
	{
		// The broadcast asks the media scanner to index the file so it shows up in media queries.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(filePath);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}
	
	/** 仅拷贝音频帧的部分 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean extractAudioSegment(String audioFilePath, final String outFile, int startTime, int endTime)
	{
		MediaExtractor extractor = null;
		BufferedOutputStream bos = null;
		try
		{
			extractor = new MediaExtractor();
			extractor.setDataSource(audioFilePath);
			int trackID = MediaUtils.findAudioTrack(extractor);
			if (trackID < 0)
			{
				return false;
			}
			extractor.selectTrack(trackID);
			// The output holds bare sample bytes with no container or headers.
			bos = new BufferedOutputStream(new FileOutputStream(outFile), 1024 * 200);
			long endUs = endTime * 1000L;
			// Seeking to the previous sync sample can start output slightly before startTime; e.g.
			// a start of 3000 ms may begin at an earlier sync point.
			extractor.seekTo(startTime * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			while (true)
			{
				// 只拷贝音频数据
				ByteBuffer bByteBuffer = ByteBuffer.allocate(1024 * 200);
				int tnSize = extractor.readSampleData(bByteBuffer, 0);
				long timeUs = extractor.getSampleTime();
				// Samples up to one second past the end are still kept: with endTime 5000, endUs
				// is 5,000,000, so a sample at 5,800,000 is written and one at 6,000,000 stops the
				// loop. At end of stream the sample time is -1, which passes this test, and the
				// size check below then ends the loop.
				if ((timeUs <= endUs) || (timeUs - endUs < 1000000L))
				{
					if (tnSize > 0)
					{
						byte[] tOutBytes = new byte[tnSize];
						bByteBuffer.get(tOutBytes, 0, tnSize);
						bos.write(tOutBytes);
						extractor.advance();
					}
					else
						break;
				}
				else
				{
					break;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (extractor != null)
			{
				extractor.release();
			}
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Reached only after the copy; no audio track or an IOException returns false above.
		return true;
	}
	
	/** 将音频轨道中指定时间段（毫秒）的数据封装为MP4文件 */
	public static boolean muxAudioSegment(String audioFilePath, String outPath, long startTime, long endTime)
	{
		MediaExtractor mex = null;
		MediaMuxer mMuxer = null;
		try
		{
			mex = new MediaExtractor();
			mMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			mex.setDataSource(audioFilePath);
			int nTrackID = findAudioTrack(mex);
			mex.selectTrack(nTrackID);
			MediaFormat trackFormat = mex.getTrackFormat(nTrackID);
			int nMaxInputSize = trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
			// The buffer must fit the largest sample the track declares, with 200 KB as a floor.
			ByteBuffer bByteBuffer = ByteBuffer.allocate(Math.max(200 * 1024, nMaxInputSize));
			int nMuxerTrackID = mMuxer.addTrack(trackFormat);
			// The track has to be added before start, and start must precede any writeSampleData
			// call.
			mMuxer.start();
			
			mex.seekTo(startTime * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			
			// Timestamps are written relative to this first sample, so the output begins at zero;
			// a following sample 23,000 µs later is stamped 23,000.
			final long tnOriginalStartTimeUs = mex.getSampleTime();
			
			int tnNowWriteSize = 0;
			while (true)
			{
				int nFrameSize = mex.readSampleData(bByteBuffer, tnNowWriteSize);
				long tnNowTimeUs = mex.getSampleTime();
				// Stops at end of stream (size -1) or at the first sample past endTime, compared
				// in milliseconds.
				if (nFrameSize >= 0 && (tnNowTimeUs / 1000) <= endTime)
				{
					MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
					bi.offset = bByteBuffer.position();
					bi.size = nFrameSize;
					bi.presentationTimeUs = mex.getSampleTime() - tnOriginalStartTimeUs;
					mMuxer.writeSampleData(nMuxerTrackID, bByteBuffer, bi);
					tnNowWriteSize += nFrameSize;
					if (tnNowWriteSize >= nMaxInputSize)
					{
						tnNowWriteSize = 0;
					}
					bByteBuffer.clear();
					mex.advance();
				}
				else
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (mMuxer != null)
				{
					// stop throws if start was never reached; that is caught here so the release
					// calls that follow still run.
					try
					{
						mMuxer.stop();
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
				}
				if (mMuxer != null)
				{
					mMuxer.release();
				}
				if (mex != null)
				{
					mex.release();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// Reached only after the mux; a failure returns false from the catch above.
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean hasAudioTrack(String audioFilePath)
	{
		// Any failure while opening or reading leaves the result false; the extractor is released
		// either way.
		MediaExtractor mErobotExtractor = new MediaExtractor();
		boolean hasAudioTrack = false;
		try
		{
			mErobotExtractor.setDataSource(audioFilePath);
			for (int i = 0; i < mErobotExtractor.getTrackCount(); ++i)
			{
				if (mErobotExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio"))
				{
					hasAudioTrack = true;
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mErobotExtractor.release();
		}
		return hasAudioTrack;
	}
}
