/*
 * Runs one stream-copying cut of a source file on its own thread, using the engine slot it shares
 * with the helper. It claims helper.mCurrentEngine under mCancelLock, runs the command, posts the
 * outcome through postExecute only while it still holds that slot, and then detaches the helper
 * observer and frees the slot.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

/**
 * Cuts the range fromSec..toSec (seconds) of one source on a worker thread.
 */
public final class ClipThread extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final float fromSec;
	public final float toSec;
	public final String output;

	public ClipThread(FFmpegHelper helper, String source, float fromSec, float toSec, String output) {
		this.helper = helper;
		this.source = source;
		this.fromSec = fromSec;
		this.toSec = toSec;
		this.output = output;
	}

	@Override
	public final void run() {
		FFmpegCmd engine = new FFmpegCmd();
		boolean success = false;

		// Only one engine may hold the slot at a time, so a second job reports failure at once
		// instead of running.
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

		// Keeps the range [from, to) of the source, copying the streams.
		engine.addSource(source);
		// -ss before -i seeks the input, and -t takes a length rather than an end time: fromSec
		// 1.5 and toSec 4.0 give -t 2.5.
		engine.setArrayCommand(new String[]{"ffmpeg", "-ss", String.valueOf(fromSec), "-i", source,
				"-t", String.valueOf(toSec - fromSec), "-c", "copy", "-y", output});

		int ret = engine.run();
		engine.uninitialize();

		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) {
				success = ret == 0;
				helper.postExecute(success);
			}
		}

		engine.deleteObserver(helper);
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) helper.mCurrentEngine = null;
		}
	}
}
