/*
 * Builds ffmpeg argument lists for audio and video edits, runs them through a native engine and
 * reports progress to a listener on the main thread. Methods that return a path run synchronously
 * through executeCmd. executeCmd keeps one current engine under mCancelLock, refuses to start
 * while another is set, and retries once without "-acodec copy" on failure. Those methods return
 * the destination path, or delete it and return null on failure. The void operations store the
 * listener, announce start and hand the work to a task thread. All operations share one listener
 * field, so each call replaces the previous listener, and setContext must have run before any
 * synchronous command.
 */
package com.dorvirix.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.audio.encoder.WorkerThread;
import text.Strings;
import app.ads2.HashCombiner;

/**
 * Runs ffmpeg commands through the native engine and reports progress on the main thread.
 *
 * Usage:
 * // get a helper instance
 * FFmpegHelper helper = FFmpegHelper.singleton(context);
 * // then call an available operation
 * helper.clip(inputPath, outputPath, startMs, endMs, listener);
 */
public class FFmpegHelper implements Observer {
	private static final String TAG = "FFmpegHelper";
	static {
		// If the native library fails to load, the error is only logged and the class still loads.
		try { System.loadLibrary("ffmpeg-android"); } catch (UnsatisfiedLinkError e) { Log.w(TAG, "ffmpeg-android not loaded: " + e); }
	}

	/**
	 * Passed to each engine's initialize together with LOG_FILE.
	 */
	public static boolean DEBUG = true;
	/**
	 * Path of the engine log; readLog reads it back after a run, and an empty value means no log
	 * is read.
	 */
	public static String LOG_FILE = "";
	/**
	 * Single listener shared by every operation; each call overwrites it before starting.
	 */
	OnProgressChangedListener mOnProgressChangedListener;
	/**
	 * Guards mCurrentEngine so checking for a running engine and claiming the slot happen
	 * atomically.
	 */
	public final Object mCancelLock = new Object();
	/**
	 * Non-null while a synchronous command runs; executeCmd returns -1 at once if it is already
	 * set.
	 */
	public BaseEngine mCurrentEngine;
	/**
	 * Bound to the main looper; every listener callback is posted through it or made directly when
	 * already on that thread.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set only once by setContext; executeCmd takes its cache folder from it.
	 */
	Context mContext;
	/**
	 * Receives the success flag and the log text just before the result is posted.
	 */
	private LogHandler mLogHandler;

	// Accessor for the private constructor.
	public FFmpegHelper(PreExecuteNotifier notifier) {
		// The notifier argument is ignored; construction is the same as the private no-argument
		// constructor.
		this();
	}

	private FFmpegHelper() {
	}

	/**
	 * Announces a normal start, not a cancellation, to the current listener.
	 */
	private void preExecute() {
		preExecute(false);
	}

	/**
	 * Always posts through the main handler, even from the main thread, so the result arrives
	 * after the current message finishes.
	 */
	public final void postExecute(boolean cancelled, boolean success) {
		mUIHandler.post(new PostExecuteNotifier(this, cancelled, success));
	}

	/**
	 * Called on the thread that finished the command, before the result reaches the listener.
	 */
	public interface LogHandler {
		void handle(boolean success, String log);
	}

	/**
	 * Callbacks arrive on the main thread, either directly or through mUIHandler.
	 */
	public interface OnProgressChangedListener {
		void onPostExecute(boolean cancelled, boolean success);

		void onPreExecute(boolean cancelling);

		void onProcessStageEnd();

		void onProcessStageStart(String stage);

		/**
		 * current is clamped into [0, duration] by update before delivery, and is sent only when
		 * duration is positive.
		 */
		void onProgressChanged(double current, double duration);
	}

	/**
	 * Empty implementation; executeCmd substitutes it when the caller passes a null listener.
	 */
	public static class SimpleOnProgressChangedListener implements
			OnProgressChangedListener {
		@Override
		public void onProgressChanged(double current, double duration) {
		}

		@Override
		public void onPreExecute(boolean cancelling) {
		}

		@Override
		public void onPostExecute(boolean cancelled, boolean success) {
		}

		@Override
		public void onProcessStageStart(String msg) {
		}

		@Override
		public void onProcessStageEnd() {
		}
	}

	/**
	 * Starts the step-by-step merge at the first clip.
	 */
	public void safeConcat(List<String> videoList, File tempFolder, String dstPath, OnProgressChangedListener listener) {
		safeConcat(videoList, 0, tempFolder, dstPath, listener);
	}

	/**
	 * Handles one clip per call: while nIdx is within the list it re-encodes clip nIdx into a
	 * temporary mp4 sized like the first clip. Once nIdx reaches the list size, it writes a concat
	 * list file and merges. The callback receives the list, the index, the temp path and both
	 * folders. A null metadata read on the first or current clip ends with onPostExecute(false,
	 * false) on the calling thread.
	 */
	final void safeConcat(List<String> arr, int nIdx, File pathTmp, String dstPath, OnProgressChangedListener listener) {
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < arr.size(); i++) {
			String item = arr.get(i);
			// Each path goes through the same quote replacements used by the other operations
			// before being read or written to the list file.
			String mp4 = FFmpegHelper.checkPath(item);
			files.add(mp4);
		}

		// The first clip's size is read again on every call and serves as the target; index 0 is
		// used as width and 1 as height.
		int[] ref = getVideoWidthHeight(files.get(0));
		if (ref == null) {
			listener.onPostExecute(false, false);
			return;
		}

		// A list with no clips fails already at files.get(0) above, so this branch assumes at
		// least one clip.
		if (nIdx < files.size()) {
			String mp4 = files.get(nIdx);
			int[] compare = getVideoWidthHeight(mp4);
			if (compare == null) {
				listener.onPostExecute(false, false);
				return ;
			}

			// Odd target sizes are raised by one so the scale filter gets even values, e.g.
			// 1279x721 becomes 1280x722.
			if (ref[0] % 2 == 1) ref[0] += 1;
			if (ref[1] % 2 == 1) ref[1] += 1;
			// The file name uses the current time in milliseconds, so two calls within the same
			// millisecond would name the same file.
			File cfile = new File(pathTmp,  "tmp_" + System.currentTimeMillis() + ".mp4");
			String absPath = cfile.getAbsolutePath();
			listener.onProcessStageStart("rencode video: (" + (nIdx + 1) + "/" + files.size() + ")");
			listener.onProgressChanged(0, 100);
			// The callback holds the original listener, so stage and progress calls from the retry
			// path can still reach the caller.
			ConcatRetryListener callback = new ConcatRetryListener(this, listener, files, nIdx, absPath, pathTmp, dstPath);
			// Same size, or same aspect ratio below, only needs a re-encode at 30 fps, crf 23,
			// preset medium to the target size.
			if (compare[0] == ref[0] && compare[1] == ref[1]) {
				rencode(mp4, absPath, ref[0], ref[1], 30, 23, "medium", callback);
			}
			else if (ref[0] / (float)ref[1] == compare[0] / (float)compare[1]) {
				rencode(mp4, absPath, ref[0], ref[1], 30, 23, "medium", callback);
			} else {
				// Different aspect ratios are padded to the target ratio first and then scaled, so
				// the picture is centered rather than stretched.
				String command1 = "scale=" + ref[0] + ":" + ref[1];
				float ratio = ref[0] / (float)ref[1];
				String padFilter;
				// True when the clip is relatively wider than the target, so height is padded.
				// Example with target 1280x720 (ratio about 1.778) and clip 1920x800: 0.667 < 0.9,
				// padded height is (int)(1920/1.778) = 1080, and the offset is (1080-800)/2 = 140.
				if (ref[0] / (float)compare[0] <  ref[1] / (float)compare[1]) {
					int padded = (int)(compare[0] / ratio);
					padFilter = HashCombiner.buildString(padded, " -filter_complex [0:v]pad=iw:", ":0:",
							(padded - compare[1]) / 2, "[pkg0];[pkg0]").append(command1).toString();
				} else {
					// Clip relatively taller, so width is padded. Example with target 1280x720 and
					// clip 720x1280: padded width is (int)(1280*1.778) = 2275, and the offset is
					// (2275-720)/2 = 777.
					int padded = (int)(compare[1] * ratio);
					padFilter = HashCombiner.buildString(padded, " -filter_complex [0:v]pad=", ":ih:",
							(padded - compare[0]) / 2, ":0[pkg0];[pkg0]").append(command1).toString();
				}
				// The padded clip is encoded at the same 30 fps and crf 23 as the rencode path,
				// with audio copied, so all temporary clips share one format for concatenation.
				run(Strings.concat("ffmpeg -i ", mp4, padFilter,
						" -r 30.000000 -acodec copy -async 1 -vcodec libx264 -crf 23 -preset medium -x264-params keyint=30:scenecut=0 ",
						absPath), callback);
			}
		} else {
			// Every clip has been handled, so a list file in the concat demuxer's "file '...'"
			// format is built in the temp folder.
			File cfile = new File(pathTmp,  "tmp_" + System.currentTimeMillis() + ".txt");
			String absPath = cfile.getAbsolutePath();
			for (String file : files) {
				// save opens the file in append mode for each line, so lines accumulate in list
				// order.
				save(new File(absPath), true, "file " + "'" + file + "'" + "\n");
			}
			listener.onProcessStageStart("merge videos");
			// The merge reports through the original listener, not the retry callback.
			concat(absPath, dstPath, listener);
		}
	}

	/**
	 * Applies two regex replacements to single and double quotes; every asynchronous operation
	 * passes its paths through here first.
	 */
	public static String checkPath(String value) {
		return value.replaceAll("'", "\\'").replaceAll("\"", "\\\"");
	}

	/**
	 * Runs without a source path hint; the result is ffmpeg's return code, or -1 when another
	 * command is still running.
	 */
	public int executeCmd(String[] commands, OnProgressChangedListener listener) {
		return executeCmd(null, commands, listener);
	}

	/**
	 * Returns null on any failure, including a missing file or a non-numeric value, so callers can
	 * abort cleanly.
	 */
	private int[] getVideoWidthHeight(String filePath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			String width = retriever.extractMetadata(18);
			String height = retriever.extractMetadata(19);
			// Integer.parseInt throws on a null value, which lands in the catch below and yields
			// null.
			return new int[]{Integer.parseInt(width), Integer.parseInt(height)};
		} catch (Exception e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Errors, including an unwritable temp folder, are printed and swallowed, so a failed write
	 * shows up only when the merge fails.
	 */
	private void save(File file, boolean append, String str) {
		try (FileOutputStream fos = new FileOutputStream(file, append)) {
			writeQuiet(fos, str.getBytes(StandardCharsets.UTF_8));
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * Generates mono 44100 Hz silence of the given length in seconds; on failure the partial
	 * output is deleted and null returned.
	 */
	public String executeCreateSilentAudio(float time, String pathDst, OnProgressChangedListener listener) {
		List<String> command = new ArrayList<String>();
		command.add("ffmpeg");
		command.add("-f");
		command.add("lavfi");
		command.add("-t");
		// The float is formatted by string concatenation, so 2.5f becomes "2.5".
		command.add("" + time);
		command.add("-i");
		command.add("anullsrc=channel_layout=mono:sample_rate=44100");
		command.add(pathDst);
		String[] commands = new String[command.size()];
		for (int i = 0; i < command.size(); i++) {
			commands[i] = command.get(i);
		}
		if (executeCmd(null, commands, listener) == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Like executeCreateSilentAudio but with a caller-chosen sample rate and layout.
	 */
	public String createSilenceAudio(String pathDst, float time, int channels, int sampleRate,
									 OnProgressChangedListener listener) {
		// Any count of two or more becomes stereo, and anything lower, including 0 or negatives,
		// becomes mono.
		String layout = channels >= 2 ? "stereo" : "mono";
		List<String> command = new ArrayList<String>();
		command.add("ffmpeg");
		command.add("-f");
		command.add("lavfi");
		command.add("-t");
		command.add("" + time);
		command.add("-i");
		command.add("anullsrc=r=" + sampleRate + ":cl=" + layout);
		command.add(pathDst);
		String[] commands = new String[command.size()];
		for (int i = 0; i < command.size(); i++) {
			commands[i] = command.get(i);
		}
		if (executeCmd(null, commands, listener) == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Applies a gain with optional fade-in and fade-out lengths in seconds; returns null without
	 * running anything if the source is missing.
	 */
	public String executeAudioFade(String pathSrc, String pathDst,
								   float durIn, float durOut, float gain, OnProgressChangedListener listener) {
		if (fileExist(pathSrc))
		{
			List<String> command = new ArrayList<String>();
			command.add("ffmpeg");
			command.add("-i");
			command.add(pathSrc);
			command.add("-filter");
			// The filter depends on the source duration, read from metadata before the command
			// runs.
			String filter = createFadeFilterString(pathSrc, durIn, durOut, gain);
			command.add(filter);
			command.add("-vn");
			command.add(pathDst);
			String[] commands = new String[command.size()];
			for (int i = 0; i < command.size(); i++) {
				commands[i] = command.get(i);
			}
			if (executeCmd(pathSrc, commands, listener) == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Fades from a given start time over a given duration, in seconds. Fade-in example with start
	 * 5 and duration 2: the factor is 1 before t=5, 0.5 at t=6 and 1 from t=7. Fade-out with the
	 * same values: 1 before t=5, 0.5 at t=6 and 0 from t=7.
	 */
	public String executeAudioFade(String pathSrc, String pathDst,
								   float start, float duration, boolean fadeIn, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			String filter = fadeIn
					? "volume='if(lt(t," + start + "),1,min((t-" + start + ")/" + duration + ",1))':eval=frame"
					: "volume='if(lt(t," + start + "),1,max(1-(t-" + start + ")/" + duration + ",0))':eval=frame";
			String[] commands = {"ffmpeg", "-i", pathSrc, "-filter", filter, "-vn", pathDst};
			if (executeCmd(pathSrc, commands, listener) == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Builds a per-frame volume expression that ramps from 0 up to gain over durIn, holds gain,
	 * then falls to 0 over the last durOut seconds.
	 */
	private String createFadeFilterString(String pathSrc, float durIn, float durOut, float gain) {
		long dur = getMediaDuration(pathSrc);
		// An unreadable duration (0) or no fades at all falls back to a constant gain.
		if (dur == 0 || (durIn == 0 && durOut == 0)) {
			return "volume=" + gain;
		} else {
			// Fade-out start in seconds. Example: a duration of 10000 ms with durOut 3 gives fo =
			// 7, so with gain 1 the level falls from 1 at t=7 to 0 at t=10. A durOut longer than
			// the file clamps fo to 0.
			float fo = dur / 1000f - durOut;
			if (fo < 0) fo = 0;
			return "volume='if(lt(t,"+durIn+"),min(t/" + durIn + ","
					+ gain + "),if(lt(t,"+fo+")," +
					gain + ",max("+gain+"-(t-" + fo + ")/"
					+ durOut + ",0)))':eval=frame";
		}
	}

	/**
	 * A null path counts as missing rather than throwing.
	 */
	private boolean fileExist(String path) {
		boolean bool = false;
		if (path != null)
			bool = HashCombiner.exists(path);

		return bool;
	}

	/**
	 * The delete result is ignored, so a destination that was never created is not an error.
	 */
	private void deleteFile(String pathSrc) {
		File dest = new File(pathSrc);
		dest.delete();
	}

	/**
	 * Returns the metadata value as milliseconds, or 0 on any failure; callers treat 0 as unknown.
	 */
	private long getMediaDuration(String path) {
		MediaMetadataRetriever retriever;
		retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(9);

			return Long.parseLong(duration);
		} catch (Exception e) {
			// Covers a missing file and a null or non-numeric value alike.
			return 0L;
		} finally {
			try {
				retriever.release();
			} catch (IOException localIOException) {
				localIOException.printStackTrace();
			}
		}
	}

	/**
	 * The offset named duration is passed as -ss before the input, and maxDuration limits the
	 * length; audio is stream-copied, so on failure executeCmd's retry re-encodes it.
	 */
	public String executeCutAudio(String pathSrc, String pathDst,
								  float duration, float maxDuration, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			List<String> command = new ArrayList<String>();
			command.add("ffmpeg");
			command.add("-ss");
			command.add("" + duration);
			command.add("-i");
			command.add(pathSrc);
			command.add("-t");
			command.add("" + maxDuration);
			command.add("-vn");
			command.add("-acodec");
			command.add("copy");
			command.add("-y");
			command.add(pathDst);
			String[] commands = new String[command.size()];
			for (int i = 0; i < command.size(); i++) {
				commands[i] = command.get(i);
			}
			if (executeCmd(pathSrc, commands, listener) == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * The output format follows pathDst; quality only controls an optional sample rate inserted by
	 * setQuality.
	 */
	public String executeConvertWAVToMP3(String pathSrc, String pathDst,
										 int quality, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			String command[] = new String[]{"ffmpeg", "-i", pathSrc, "-vn", pathDst};
			int nRet = executeCmd(pathSrc, setQuality(command, quality), listener);
			if (nRet == 0) {
				return pathDst;
			}
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Inserts "-ar rate" just before the destination, which stays last. Example: a 5-element
	 * command becomes 7 elements, with the first 4 copied, then "-ar", the rate and the
	 * destination. Quality 1 gives 44100, and any other nonzero value gives 8000.
	 */
	private String[] setQuality(String command[], int quality) {
		if (quality == 0) return command;
		String dstPath = command[command.length - 1];
		String tmp[] = new String[command.length + 2];
		System.arraycopy(command, 0, tmp, 0, command.length - 1);
		tmp[command.length - 1] = "-ar";
		tmp[command.length] = (quality == 1) ? "44100" : "8000";
		tmp[command.length + 1] = dstPath;
		return tmp;
	}

	/**
	 * Mixes the main track with extra tracks, each with its own fade, gain and delay in
	 * milliseconds. The five lists are read with the same index, so each must hold at least
	 * paths.size() entries or an IndexOutOfBoundsException is thrown. The source existence is not
	 * checked here.
	 */
	public String executeAudioMix(String pathSrc, float gain,
								  float durIn, float durOut, ArrayList<String> paths,
								  ArrayList<Float> gains, ArrayList<Float> durInList, ArrayList<Float> durOutList, ArrayList<Integer> delays,
								  String pathDst, OnProgressChangedListener listener) {
		List<String> list = new ArrayList<String>();
		list.add("ffmpeg");
		list.add("-i");
		list.add(pathSrc);
		StringBuilder stringBuilder1 = new StringBuilder("[0:a]");
		StringBuilder stringBuilder2 = new StringBuilder("[a0]");
		stringBuilder1.append(createFadeFilterString(pathSrc, durIn, durOut, gain)).append("[a0];");
		int count = paths.size();
		int index = 0;
		while (index < count) {
			String str = paths.get(index);
			// A delay below 1 ms is raised to 1, so 0 or negative delays still produce a valid
			// adelay value.
			int delay = Math.max(delays.get(index).intValue(), 1);
			String filter = createFadeFilterString(str, durInList.get(index).floatValue(), durOutList.get(index).floatValue(), gains.get(index).floatValue());
			list.add("-i");
			list.add(str);
			index++;
			// Labels run [a1]..[aN] because index is incremented after the input is added; [a0] is
			// the main track's label.
			String label = "[a" + index + "]";
			stringBuilder1.append("[").append(index).append(":a]").append(filter).append(",adelay=");
			Strings.appendDelayFilter(stringBuilder1, delay, "|", delay, label);
			stringBuilder1.append(";");
			stringBuilder2.append(label);
		}
		int inputs = count + 1;
		// Example with two extra tracks: [a0][a1][a2]amix=inputs=3 followed by volume=3, which
		// raises the level back after amix lowers each input during mixing. duration=longest keeps
		// the output as long as the longest input.
		stringBuilder1.append(stringBuilder2).append("amix=inputs=").append(inputs).append(":duration=longest:dropout_transition=7200,volume=").append(inputs);
		list.add("-filter_complex");
		list.add(stringBuilder1.toString());
		list.add("-vn");
		list.add("-y");
		list.add(pathDst);
		String[] arrayOfString = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			arrayOfString[i] = list.get(i);
		if (executeCmd(pathSrc, arrayOfString, listener) == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Mixes a second track into the first with separate volumes; delaySec is converted to
	 * milliseconds for adelay on both channels.
	 */
	public String executeAudioVolumeMix(String pathSrc,
										String pathMix, String pathDst, float volumeSrc,
										float volumeMix, float delaySec, OnProgressChangedListener listener) {
		// The cast truncates, so 1.5 s gives 1500 and 0.0004 s gives 0, which is then raised to 1.
		int delay = (int) (1000.0F * delaySec);
		if (delay == 0)
			delay = 1;
		String[] arrayOfString = new String[10];
		arrayOfString[0] = "ffmpeg";
		arrayOfString[1] = "-i";
		arrayOfString[2] = pathSrc;
		arrayOfString[3] = "-i";
		arrayOfString[4] = pathMix;
		arrayOfString[5] = "-filter_complex";
		// duration=first keeps the output as long as pathSrc regardless of the mixed track's
		// length.
		arrayOfString[6] = "[0:a]volume=volume=" + volumeSrc + "[a1]; [1:a]volume=volume="
				+ volumeMix + ",adelay=" + delay + "|" + delay + "[a2]; [a1][a2]amix=inputs=2:duration=first:dropout_transition=7200,volume=2";
		arrayOfString[7] = "-vn";
		arrayOfString[8] = "-y";
		arrayOfString[9] = pathDst;
		if (executeCmd(pathSrc, arrayOfString, listener) == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Forces two output channels and drops video; the source is not checked for existence.
	 */
	public String executeChannelAudio(String pathSrc,
									  String pathDst, OnProgressChangedListener listener) {
		List<String> list = new ArrayList<String>(java.util.Arrays.asList("ffmpeg", "-i", pathSrc, "-ac", "2"));
		list.add("-vn");
		list.add(pathDst);
		String[] arrayOfString = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			arrayOfString[i] = list.get(i);
		if (executeCmd(pathSrc, arrayOfString, listener) == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Either caps the output size or sets codec parameters, never both.
	 */
	public String executeCompressAudio(String pathSrc,
									   String pathDst, float sizeRatio, int channels, int sampleRate, int bitrate, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			List<String> list = new ArrayList<String>();
			list.add("ffmpeg");
			list.add("-i");
			list.add(pathSrc);
			// A ratio strictly between 0 and 1 sets an -fs limit in bytes. Example: a
			// 4,000,000-byte source with ratio 0.5 gives 2000000.
			if (sizeRatio > 0.0F && sizeRatio < 1.0F) {
				File file = new File(pathSrc);
				list.add("-fs");
				list.add("" + (int) (file.length() * sizeRatio));
			} else {
				// Each parameter is added only when positive, so 0 leaves ffmpeg's default for it.
				if (bitrate > 0) {
					list.add("-ab");
					list.add("" + bitrate);
				}
				if (sampleRate > 0) {
					list.add("-ar");
					list.add("" + sampleRate);
				}
				if (channels > 0) {
					list.add("-ac");
					list.add("" + channels);
				}
			}
			list.add("-vn");
			list.add(pathDst);
			String[] arrayOfString = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
				arrayOfString[i] = list.get(i);
			if (executeCmd(pathSrc, arrayOfString, listener) == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Chains one equalizer band per frequency; widths and gains must have at least as many entries
	 * as frequencies.
	 */
	public String executeEqualizer(String pathSrc,
								   String pathDst, int[] frequencies,
								   int[] widths,
								   int[] gains, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			List<String> list = new ArrayList<String>();
			list.add("ffmpeg");
			list.add("-i");
			list.add(pathSrc);
			list.add("-filter");
			StringBuilder stringBuilder = new StringBuilder(frequencies.length * 45);
			boolean bool = false;
			for (int k = 0; k < frequencies.length; k++) {
				// Any gain above 10 dB switches to the headroom variant below.
				if (gains[k] > 10)
					bool = true;
				// Out-of-range widths are replaced with 999 directly in the caller's array.
				if (widths[k] < 0 || widths[k] > 999)
					widths[k] = 999;
				stringBuilder.append("equalizer=f=").append(frequencies[k]).append(":").append("width_type=h:").append("width=")
						.append(widths[k]).append(":g=").append(gains[k]).append(",");
			}
			// The band string ends with a comma, which here joins it to the trailing volume=1.5,
			// while -6dB in front leaves room for the boosted bands.
			if (bool) {
				list.add("volume=-6dB," + stringBuilder.toString() + "volume=1.5");
			} else {
				// Drops the trailing comma; an empty frequencies array leaves nothing to delete
				// and throws StringIndexOutOfBoundsException.
				list.add(stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString());
			}
			list.add("-vn");
			list.add(pathDst);
			String[] arrayOfString = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
				arrayOfString[i] = list.get(i);
			if (executeCmd(pathSrc, arrayOfString, listener) == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * The source is not checked for existence before running.
	 */
	public String executeGetAudioTrack(String pathSrc, String pathDst, float duration, float maxDuration, OnProgressChangedListener listener) {
		List<String> command = new ArrayList<String>();
		command.add("ffmpeg");
		command.add("-i");
		command.add(pathSrc);
		// A maxDuration of 0 means the whole track, with audio stream-copied; otherwise -ss and -t
		// are placed after the input and audio is re-encoded.
		if (maxDuration == 0) {
			command.add("-acodec");
			command.add("copy");
		} else {
			command.add("-ss");
			command.add(String.valueOf(duration));
			command.add("-t");
			command.add(String.valueOf(maxDuration));
		}
		command.add("-vn");
		command.add("-y");
		command.add(pathDst);
		String[] commands = new String[command.size()];
		for (int i = 0; i < command.size(); i++) {
			commands[i] = command.get(i);
		}
		if (executeCmd(pathSrc, commands, listener) == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Copies the video stream unchanged and drops audio, overwriting pathDst.
	 */
	public String executeGetVideoTrack(String pathSrc, String pathDst,
									   OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			List<String> command = new ArrayList<String>(java.util.Arrays.asList("ffmpeg", "-i",
					pathSrc, "-vcodec", "copy"));
			command.add("-an");
			command.add("-y");
			command.add(pathDst);
			String[] commands = new String[command.size()];
			for (int i = 0; i < command.size(); i++) {
				commands[i] = command.get(i);
			}
			if (executeCmd(pathSrc, commands, listener) == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Applies a fixed chorus filter to the audio and drops video.
	 */
	public String executeHeChang(String pathAudio, String pathDst, OnProgressChangedListener listener) {
		if (fileExist(pathAudio)) {
			String[] command = new String[7];
			command[0] = "ffmpeg";
			command[1] = "-i";
			command[2] = pathAudio;
			command[3] = "-filter";
			command[4] = "chorus=0.6:0.9:50|60:0.4|0.32:0.25|0.4:2|1.3";
			command[5] = "-vn";
			command[6] = pathDst;
			int nRet = executeCmd(pathAudio, command, listener);
			if (nRet == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Joins files in order, either with per-file fades through the concat filter or by byte-level
	 * concatenation through the concat protocol.
	 */
	public String executeJoinAudio(String pathList[], String pathDst,
								   float durInList[], float durOutList[],
								   OnProgressChangedListener listener) {

		List<String> command = new ArrayList<String>();
		StringBuilder channel = new StringBuilder();
		command.add("ffmpeg");
		// Fades are used only when both lists are given; each must then hold at least
		// pathList.length entries.
		if (durInList != null &&
				durOutList != null) {
			String concat = " ";
			for (int i = 0; i < pathList.length;
				 i++) {
				String item = pathList[i];
				// Any missing file or unreadable duration aborts with null before anything is run.
				if (!HashCombiner.exists(item)) return null;
				long dur = getMediaDuration(item);
				if (dur == 0) return null;
				float durIn = durInList[i];
				float durOut = durOutList[i];
				// Fade-out start per file. Example: a duration of 8000 ms with durOut 2 gives fo =
				// 6, so that file's level falls from 1 at t=6 to 0 at t=8.
				float fo = dur / 1000f -
						durOut;
				if (fo < 0) fo = 0;
				command.add("-i");
				command.add(item);
				channel.append("[").append(i).append(":a]");
				channel.append("volume=")
						.append("'")
						.append("if(lt(t,")
						.append(durIn)
						.append("),").append("min(t/").append(durIn).append(",1),")
						.append("if(lt(t,").append(fo).append("),").append("1,")
						.append("max(1-(t-").append(fo).append(")/").append(durOut).append(",0)))':eval=frame").append("[a").append(i).append("];");
				// Accumulates the label sequence for inputs 0..i that the concat filter takes as
				// its inputs.
				concat = Strings.concatIndexed(i,
						"] ", new StringBuilder().append(concat).append("[a"));
			}
			channel
					.append(concat)
					.append("concat=n=")
					.append(pathList.length).append(":").
					append("v=0:").append("a=1");
			command.add("-filter_complex");
			command.add(channel.toString());
			command.add("-vn");
			command.add(pathDst);
		} else {
			// Without fade lists, missing files are skipped silently rather than failing the join.
			command.add("-i");
			channel.append("concat:");
			for (String item : pathList) {
				if (HashCombiner.exists(item))
					channel.append(item).append("|");
			}
			String input = channel
					.deleteCharAt(channel.length() - 1)
					.toString();
			command.add(input);
			command.add("-vn");
			command.add(pathDst);
		}

		String[] commands = new String[command.size()];
		for (int i = 0; i < command.size(); i++) {
			String v = command.get(i);
			commands[i] = v;
		}
		// pathList[0] is the source hint, so an empty pathList throws
		// ArrayIndexOutOfBoundsException here.
		int nRet = executeCmd(pathList[0], commands, listener);
		if (nRet == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Takes streams from both inputs with video copied; the video path is the engine's source
	 * hint.
	 */
	public String executeMergeAudioVideo(String pathAudio, String pathVideo,
										 String pathDst, OnProgressChangedListener listener) {
		String arrayOfString[] = {"ffmpeg", "-i", pathAudio, "-i", pathVideo, "-vcodec", "copy", pathDst};
		int nRet = executeCmd(pathVideo, arrayOfString, listener);
		if (nRet == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * gain is in decibels, so 3 means +3 dB; bOnlyAudio adds -vn to drop video.
	 */
	public String executeSetAudioGain(String pathSrc, String pathDst,
									  float gain, boolean bOnlyAudio, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			String arr1[] = {"ffmpeg", "-i", pathSrc, "-filter", "volume=" + gain + "dB", pathDst};
			String arr2[] = {"ffmpeg", "-i", pathSrc, "-filter", "volume=" + gain + "dB", "-vn", pathDst};

			int nRet = executeCmd(pathSrc, (bOnlyAudio) ? arr2 : arr1, listener);
			if (nRet == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Unlike executeSetAudioGain, gain here is a linear factor, so 0.5 halves the amplitude.
	 */
	public String executeSetVolume(String pathSrc, String pathDst,
								   float gain, boolean bOnlyAudio, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			String arr1[] = {"ffmpeg", "-i", pathSrc, "-filter", "volume=" + gain, pathDst};
			String arr2[] = {"ffmpeg", "-i", pathSrc, "-filter", "volume=" + gain, "-vn", pathDst};

			int nRet = executeCmd(pathSrc, (bOnlyAudio) ? arr2 : arr1, listener);
			if (nRet == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Renders a single 540x180 waveform image in white for the source's audio.
	 */
	public String executeShowwavespic(String pathSrc, String pathDst,
									  OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			String command[] = new String[8];
			command[0] = "ffmpeg";
			command[1] = "-i";
			command[2] = pathSrc;
			command[3] = "-filter_complex";
			command[4] = "showwavespic=s=540x180:colors=0xffffff";
			command[5] = "-vframes";
			command[6] = "1";
			command[7] = pathDst;
			int nRet = executeCmd(pathSrc, command, listener);
			if (nRet == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Keeps left, inverts right, then downmixes to one channel, so content equal in both channels
	 * cancels and mainly side content remains.
	 */
	public String executeWeakenVoice(String pathSrc, String pathDst, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			String arrayOfString[] = {"ffmpeg", "-i", pathSrc, "-af", "pan=\'stereo|c0=c0|c1=-1*c1\'", "-ac", "1", "-vn", pathDst};
			int nRet = executeCmd(pathSrc, arrayOfString, listener);
			if (nRet == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Merges the files named in a concat list file on a background thread.
	 */
	public void concat(String concatFile, String pathDst, OnProgressChangedListener listener) {
		mOnProgressChangedListener = listener;
		preExecute();
		new ConcatThread(this, concatFile, pathDst).start();
	}

	public String executeAdjustAudioSpeed(String pathSrc, String pathDst, float speed, OnProgressChangedListener listener) {
		if (fileExist(pathSrc)) {
			int i = executeCmd(pathSrc, new String[]{"ffmpeg", "-i",
					pathSrc, "-filter_complex", "[0:a]atempo=" + speed + "[a]", "-map", "[a]", pathDst}, listener);
			if (i == 0) return pathDst;
			deleteFile(pathDst);
		}
		return null;
	}

	/**
	 * Like the other void operations: store the listener, announce start on the main thread, then
	 * run the task on its own thread.
	 */
	public void adjustSpeed(String srcPath, String dstPath, double speed, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new SpeedTask(speed, this, srcPath, dstPath).start();
	}

	public void adjustVolume(String srcPath, String dstPath, double volume, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new VolumeThread(volume, this, srcPath, dstPath).start();
	}

	public void clip(String srcPath, String dstPath, long fromMs, long toMs, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		// Milliseconds become seconds, e.g. 1500 ms is passed as 1.5.
		new ClipThread(this, srcPath, fromMs / 1000.0F, toMs / 1000.0F, dstPath).start();
	}

	public void reverse(String srcPath, String dstPath, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		this.mOnProgressChangedListener = progress;  //save handler to local field
		preExecute();
		new ReverseTask(this, srcPath, dstPath).start();
	}

	/**
	 * Maps streams 0 and 1 and stops at the shorter one, encoding audio as MP3; at least two
	 * inputs are expected.
	 */
	public String execute2Channel2(String inputs[], String pathDst, OnProgressChangedListener listener) {
		List<String> list = new ArrayList<String>();
		list.add("ffmpeg");
		for (String str : inputs) {
			list.add("-i");
			list.add(str);
		}
		HashCombiner.addAll(list, "-map", "0", "-map", "1");
		list.add("-shortest");
		list.add("-c:a");
		list.add("libmp3lame");
		list.add(pathDst);
		String[] arrayOfString = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			arrayOfString[i] = list.get(i);
		if (executeCmd(inputs[0], arrayOfString, listener) == 0) return pathDst;
		deleteFile(pathDst);
		return null;
	}

	/**
	 * Used by safeConcat to bring clips to one size, frame rate and quality before merging.
	 */
	public void rencode(String src, String dstPath, int w, int h, double f, int crf, String preset, OnProgressChangedListener progress) {
		src = FFmpegHelper.checkPath(src);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new ReencodeTask(this, src, w, h, f, crf, preset, dstPath).start();
	}

	/**
	 * Runs a full command line given as a single string; unlike the other operations, no paths
	 * pass through checkPath.
	 */
	public void run(String cmdLine, OnProgressChangedListener progress) {
		this.mOnProgressChangedListener = progress;
		preExecute();
		new CommandTask(this, cmdLine).start();
	}

	/**
	 * Runs a caller-built engine on a task thread with the same start notification.
	 */
	public void runEngine(BaseEngine engine, OnProgressChangedListener progress) {
		this.mOnProgressChangedListener = progress;
		preExecute();
		new EngineTask(this, engine).start();
	}

	public void transcode(String src, String dstPath, OnProgressChangedListener progress) {
		src = FFmpegHelper.checkPath(src);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new TranscodeTask(this, src, dstPath).start();
	}

	/**
	 * Announces a cancellation to the listener, then hands the stop to a worker thread.
	 */
	public void cancel() {
		preExecute(true);
		new WorkerThread(this, 3).start();
	}

	public void crop(String srcPath, String dstPath, int x, int y, int width, int height, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new CropTask(this, srcPath, x, y, width, height, dstPath).start();
	}

	public void addTransition(String srcPath, String dstPath, String secondPath, long durationMs, long startMs, long fadeMs, int width, int height, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		secondPath = FFmpegHelper.checkPath(secondPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		// Every millisecond value is divided by 1000 before being passed, so the task receives
		// seconds.
		new TransitionTask((durationMs / 1000.0F), (startMs / 1000.0F), (fadeMs / 1000.0F), width, height, this, srcPath, secondPath, dstPath).start();
	}

	public void slideshow(String picturePath, String outputPath, String musicPath, long durationMs, long startMs, long fadeMs, int width, int height, OnProgressChangedListener progress) {
		picturePath = FFmpegHelper.checkPath(picturePath);
		musicPath = FFmpegHelper.checkPath(musicPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new SlideshowTask((durationMs / 1000.0F), (startMs / 1000.0F), (fadeMs / 1000.0F), width, height, this, picturePath, musicPath, outputPath).start();
	}

	public void toGif(String srcPath, String dstPath, long fromMs, long toMs, int width, int height, int fps, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new GifTask(this, fps, width, height, srcPath, (fromMs / 1000.0F), (toMs / 1000.0F), dstPath).start();
	}

	public void watermark(String srcPath, String watermarkPath, String dstPath, long ratio, long durationMs, int percentX, int percentY, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		watermarkPath = FFmpegHelper.checkPath(watermarkPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		// ratio is divided by 1000 as well as durationMs.
		new WatermarkTask(this, srcPath, watermarkPath, (ratio / 1000.0F), (durationMs / 1000.0F), percentX, percentY, dstPath).start();
	}

	public void addBGMusic(String srcPath, String musicPath, String dstPath, double volume, double musicVolume, boolean loop, OnProgressChangedListener progress) {
		srcPath = FFmpegHelper.checkPath(srcPath);
		musicPath = FFmpegHelper.checkPath(musicPath);
		this.mOnProgressChangedListener = progress;
		preExecute();
		new BackgroundMusicTask(this, srcPath, musicPath, loop, volume, musicVolume, dstPath).start();
	}

	/**
	 * Calls the listener directly only on the main thread; from any other thread the notice is
	 * posted so callbacks stay on the main thread.
	 */
	private void preExecute(boolean isCancel) {
		if (Thread.currentThread().getId() == this.mUIHandler.getLooper().getThread().getId()) {
			if (this.mOnProgressChangedListener != null)
				this.mOnProgressChangedListener.onPreExecute(isCancel);
		} else {
			this.mUIHandler.post(new PreExecuteNotifier(this, isCancel));
		}
	}

	/**
	 * Engine events arrive here on the engine's thread and are forwarded to the listener through
	 * the main handler.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof BaseEngine) {
			final BaseEngine engine = (BaseEngine) observable;
			if (data instanceof BaseEngine.EngineEventCode) {
				if (data == BaseEngine.EngineEventCode.OutputProcessTime) {
					double current = engine.getProcessTime();
					double duration = engine.getDuration();
					Log.d(TAG, "ffmpeg " + current + "/" + duration);
					// clamp the reported time into [0, duration]
					if (current > duration) {
						// Example: 12.5 of 10 reports 10, and -0.3 reports 0.
						current = duration;
					}

					if (current < 0) {
						current = 0.0;
					}

					// A duration of 0 or less is not known yet, so no progress is posted.
					if (duration > 0 && this.mOnProgressChangedListener != null) {
						this.mUIHandler.post(new CalibrationCurve(this, current, duration));
					}
				} else if (data == BaseEngine.EngineEventCode.SubSessionStart) {
					if (this.mOnProgressChangedListener != null) {
						this.mUIHandler.post(new StageStartNotifier(this, engine));
					}
				} else if (data == BaseEngine.EngineEventCode.SubSessionEnd &&
						this.mOnProgressChangedListener != null) {
					this.mUIHandler.post(new StageEndNotifier(this));
				}
			}
		}
	}

	/**
	 * Returns the whole log text, or null when LOG_FILE is empty or missing.
	 */
	private String readLog() {
		File file;
		if (TextUtils.isEmpty(LOG_FILE)
				|| !(file = new File(LOG_FILE)).exists())
			return null;
		StringBuilder sb = null;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

			sb = new StringBuilder();
			String line;
			// Each line gets a newline appended, so the last line also ends with one.
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An IOException partway through still returns the text read so far.
		return sb!= null? sb.toString(): null;
	}

	/**
	 * Hands the log to the log handler first, then posts a result that is never marked as
	 * cancelled.
	 */
	final void postExecute(boolean success) {
		if (mLogHandler != null) {
			mLogHandler.handle(success, readLog());
		}
		postExecute(false, success);
	}

	public void setLogHandler(LogHandler handler) {
		mLogHandler = handler;
	}

	/**
	 * Runs the command on the calling thread and blocks until ffmpeg returns its code.
	 */
	private int executeCmd(String pathSrc, String[] commands, OnProgressChangedListener listener) {
		FFmpegCmd engine;

		// A null listener is replaced so later callbacks never need a null check.
		mOnProgressChangedListener = (listener!=null) ? listener : new SimpleOnProgressChangedListener();
		this.preExecute();

		engine = new FFmpegCmd();
		// If another command already holds the slot, a failure is posted and -1 is returned
		// without running.
		synchronized (mCancelLock) {
			BaseEngine baseEngine = mCurrentEngine;
			if (baseEngine != null) {
				postExecute(false);
				return -1;
			}

			mCurrentEngine = engine;
		}

		// Falls back to internal cache when external storage is unavailable; mContext must already
		// be set or this throws.
		File cacheDir = mContext.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = mContext.getCacheDir();
		}
		engine.setTempFolder(cacheDir.getAbsolutePath());
		engine.addObserver(this);
		engine.initialize(DEBUG, LOG_FILE);
		if (pathSrc != null)
			engine.addSource(pathSrc);
		engine.setArrayCommand(commands);

		// run blocks; progress arrives meanwhile through update, since this helper was added as
		// observer.
		int code = engine.run();
		engine.uninitialize();
		synchronized (mCancelLock) {
			// The result is posted only if this engine still holds the slot, so if the slot was
			// cleared or replaced meanwhile nothing is posted here.
			if (mCurrentEngine == engine) {
				postExecute(code == 0);
				mCurrentEngine = null;
			}
		}
		engine.deleteObserver(this);

		if (code != 0) {
			// retry once without "-acodec copy" so the audio gets re-encoded
			List<String> cmds = new ArrayList<String>(commands.length);
			int ret = 0;
			// Removes each "-acodec copy" pair. Example: executeCutAudio's 12 arguments become 10.
			while (ret < commands.length) {
				String cmd = commands[ret];
				if ("-acodec".equals(cmd) &&
						ret < commands.length - 1 &&
						"copy".equals(commands[ret + 1])) {
					ret += 2;
					continue;
				}
				cmds.add(cmd);
				ret++;
			}
			// A command without the pair keeps its size, which ends the retry after one pass. The
			// failed run has already posted its result, so a listener can see onPostExecute twice.
			if (cmds.size() != commands.length) {
				commands = new String[cmds.size()];
				for (ret = 0; ret < cmds.size(); ret++) {
					commands[ret] = cmds.get(ret);
				}
				return executeCmd(pathSrc, commands, listener);
			}
		}
		return code;
	}

	/**
	 * Later calls keep the first context.
	 */
	public void setContext(Context context) {
		if (this.mContext == null)
			this.mContext = context;
	}

	/**
	 * Returns the shared instance from FFmpegHolder after giving it a context if it had none.
	 */
	public static FFmpegHelper singleton(Context context) {
		FFmpegHelper localFFmpegHelper = FFmpegHolder.helper;
		localFFmpegHelper.setContext(context);
		return localFFmpegHelper;
	}

	private boolean writeQuiet(OutputStream outputStream, byte[] bytes) throws IOException {
		return write(outputStream, bytes, 0, bytes.length);
	}

	/**
	 * Closes the stream after writing, so it is good for a single write only.
	 */
	private boolean write(OutputStream outputStream, byte[] bytes, int offset, int length) throws IOException {
		outputStream.write(bytes, offset, length);
		outputStream.flush();
		outputStream.close();
		return true;
	}
}
