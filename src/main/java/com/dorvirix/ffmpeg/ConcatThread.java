/*
 * Joins the clips listed in a concat file into one output by stream copy, on its own thread. Like
 * the clip job, it claims helper.mCurrentEngine under mCancelLock, runs the command, posts the
 * result only while it still holds that slot, and then detaches the helper observer and frees the
 * slot.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

/**
 * Joins the clips named in a concat list file on a worker thread.
 */
public final class ConcatThread extends Thread {
	public final FFmpegHelper helper;
	public final String concatFile;
	public final String output;

	public ConcatThread(FFmpegHelper helper, String concatFile, String output) {
		this.helper = helper;
		this.concatFile = concatFile;
		this.output = output;
	}

	@Override
	public final void run() {
		FFmpegCmd engine = new FFmpegCmd();
		boolean success = false;

		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine != null) {
				helper.postExecute(false);
				return;
			}
			helper.mCurrentEngine = engine;
		}

		File cache = helper.mContext.getExternalCacheDir();
		if (cache == null) cache = helper.mContext.getCacheDir();

		engine.setTempFolder(cache.getAbsolutePath());
		engine.addObserver(helper);
		engine.initialize(FFmpegHelper.DEBUG, FFmpegHelper.LOG_FILE);

		// The list file holds one "file '<path>'" line per clip (concat demuxer).
		engine.setArrayCommand(new String[]{"ffmpeg", "-f", "concat", "-safe", "0", "-i", concatFile,
				"-c", "copy", "-y", output});

		int ret = engine.run();
		engine.uninitialize();

		// If the slot no longer holds this engine, no result is posted from here.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) {
				success = ret == 0;
				helper.postExecute(success);
			}
		}

		engine.deleteObserver(helper);
		// The slot is cleared only while it still holds this engine, so any other holder is left
		// untouched.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) helper.mCurrentEngine = null;
		}
	}
}
