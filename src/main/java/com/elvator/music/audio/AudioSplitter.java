/*
 * Splits an audio file into spoken stretches by loudness while it is being decoded. The
 * constructor selects the audio track, starts a decoder and launches decodeThread, which calls
 * decodeSentence repeatedly; each call feeds samples one by one through isSilentBuffer. Results go
 * into a copy-on-write list so getSentenceAt and getNeighbor can run on another thread during
 * analysis, and stop ends the work early.
 */
package com.elvator.music.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.elvator.music.bean.Sentence;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按静音间隔把音频切分为句子段，在后台线程中解码分析。
 */
public class AudioSplitter {
	// 音量阈值（分贝），高于此值视为有声
	private float threshold = 40f;

	// 句间最大静音时间（微秒）
	private float maxSilenceUs = 400000f;

	// 分析结果
	private List<Sentence> sentences = new CopyOnWriteArrayList<Sentence>();
	/**
	 * Time in microseconds of the last sample read; it carries over between decodeSentence calls,
	 * so a new sentence starts at the loud sample that ended the previous one.
	 */
	private long lastSampleTime = -1;

	private final MediaExtractor extractor = new MediaExtractor();
	private MediaFormat format;
	private MediaCodec.BufferInfo bufferInfo;
	private MediaCodec codec;
	private volatile boolean finished = false;
	private volatile boolean stopRequested = false;

	/**
	 * @param path 音频文件路径
	 */
	public AudioSplitter(String path) {
		try {
			extractor.setDataSource(path);
			// 配置音频解码器
			int index = MediaUtils.findAudioTrack(extractor);
			format = extractor.getTrackFormat(index);
			format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			extractor.selectTrack(index);
			bufferInfo = new MediaCodec.BufferInfo();
			// 根据指定的MIME类型创建一个解码器
			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
			codec.configure(format, null, null, 0);
			// 启动MediaCodec 等待传入数据
			codec.start();
			decodeThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing can be analysed: the splitter is finished with no sentences.
			finished = true;
			if (codec != null) {
				codec.release();
			}
			extractor.release();
		}

	}

	/**
	 * Instance field initialisers run before the constructor body, so this thread exists when the
	 * constructor starts it. Any decoding error discards all results found so far.
	 */
	private Thread decodeThread = new Thread() {
		@Override
		public void run() {
			while (!stopRequested) {
				try {
					if (decodeSentence() == null) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sentences.clear();
					break;
				}
			}
			finished = true;
			releaseCodec();
		}
	};

	/**
	 * 量测PCM数据分贝值
	 */
	private double measureVolume(ByteBuffer buffer, int length) {

		// Reads the decoded PCM as little-endian 16-bit samples and returns 10 times log10 of
		// their mean square; samples all equal to 1000 give 60 dB, above the 40 dB threshold,
		// while all-zero samples give negative infinity and count as silent.
		ShortBuffer audioData = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		long summSquare = 0;
		while (audioData.hasRemaining()) {
			short value = audioData.get();
			summSquare += value * value;
		}
		double avgSquare = (double) summSquare / (length / 2);
		return 10 * Math.log10(avgSquare);
	}

	/**
	 * 把采样送入解码器，并判断解码输出是否为静音
	 */
	private boolean isSilentBuffer(int bufferIndex, int sampleSize) {
		boolean isSilent = true;

		// decodeSentence hands over only buffers it was given, so every index is queued.
		codec.queueInputBuffer(bufferIndex, 0, sampleSize, extractor.getSampleTime(), 0);

		// Waits up to 10 ms for one decoded buffer; if none is ready, the sample counts as silent.
		int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
		if (index >= 0) {
			ByteBuffer buffer;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				buffer = codec.getOutputBuffer(index);
			} else {
				buffer = codec.getOutputBuffers()[index];
			}

			double volume = measureVolume(buffer, buffer.remaining());
			if (volume > threshold) {
				isSilent = false;
			}

			codec.releaseOutputBuffer(index, false);
		}
		return isSilent;
	}

	private Sentence decodeSentence() {

		long startTime = lastSampleTime;
		long endTime = -1;

		boolean isEOS = false;
		ByteBuffer[] inputBuffers = codec.getInputBuffers();

		while (!stopRequested) {
			int bufferIndex = codec.dequeueInputBuffer(10000);
			// No input buffer came free within the timeout: the same sample is tried again.
			if (bufferIndex < 0) {
				continue;
			}
			ByteBuffer directBuffer = inputBuffers[bufferIndex];
			int sampleSize = extractor.readSampleData(directBuffer, 0);

			// 检测是否到达了文件的结尾
			if (sampleSize < 0) {
				isEOS = true;
				break;
			}

			lastSampleTime = extractor.getSampleTime();

			boolean isSilent = isSilentBuffer(bufferIndex, sampleSize);

			// endTime marks where the current silence began. A loud sample after more than
			// maxSilenceUs of silence ends the sentence at endTime, and a shorter pause is
			// absorbed: silence from 2,000,000 us with sound again at 2,300,000 us continues,
			// while sound at 2,500,000 us ends it at 2,000,000.
			if (isSilent) {
				if (startTime != -1 && endTime == -1) {
					endTime = lastSampleTime;
				}
			} else {
				if (startTime == -1) {
					startTime = lastSampleTime;
				} else if (endTime != -1) {
					if (lastSampleTime - endTime > maxSilenceUs)
						break;
					endTime = -1;
				}
			}
			extractor.advance();
		}

		Sentence sentence = null;
		// At end of file, a trailing stretch is kept only if it spans more than one second, and
		// the null return stops decodeThread.
		if (isEOS) {
			// 文件结尾的情况下，取最后时间点为终点。
			if (lastSampleTime - startTime > 1000000L)
				sentence = new Sentence(startTime, lastSampleTime);
		} else {
			sentence = new Sentence(startTime, endTime);
		}

		if (sentence != null)
			sentences.add(sentence);
		return sentence;

	}

	private void releaseCodec() {
		codec.release();
		extractor.release();
	}

	/**
	 * Returns the sentence containing time, or the next one when time falls in a gap; with
	 * sentences at 1 to 3 s and 4 to 6 s, 3500 ms gives the second. Past the last sentence, that
	 * sentence is returned only once analysis has finished.
	 */
	public Sentence getSentenceAt(long time) {
		// Sentence bounds are in microseconds and time is in milliseconds.
		long timeUs = time * 1000;
		Sentence prevSentence = null, curSentence = null;
		for (int i = 0; i < sentences.size(); i++) {
			curSentence = sentences.get(i);
			if (curSentence.getStartPos() <= timeUs && timeUs <= curSentence.getEndPos())
				return curSentence;
			else if (curSentence.getStartPos() > timeUs && (prevSentence == null || prevSentence.getEndPos() < timeUs))
				return curSentence;
			else
				prevSentence = curSentence;
		}
		return finished ? prevSentence : null;
	}

	public Sentence getNeighbor(Sentence sentence, boolean next) {
		// A sentence not in the list gives index -1, so next returns the first sentence and
		// previous returns null.
		int index = sentences.indexOf(sentence) + (next ? 1 : -1);
		return index < 0 || index >= sentences.size() ? null : sentences.get(index);
	}

	public boolean isFinished() {
		return finished;
	}

	public void stop() {
		stopRequested = true;
	}
}
