/*
 * Runs one volume change on a worker thread; the helper's mCurrentEngine slot, guarded by
 * mCancelLock, lets one engine run at a time and decides who reports the result.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

/**
 * Changes the volume of one source by a linear factor on a worker thread.
 */
public final class VolumeThread extends Thread {
	public final double volume;
	public final FFmpegHelper helper;
	public final String source;
	public final String output;

	public VolumeThread(double volume, FFmpegHelper helper, String source, String output) {
		this.volume = volume;
		this.helper = helper;
		this.source = source;
		this.output = output;
	}

	@Override
	public final void run() {
		VolumeAdjustor engine = new VolumeAdjustor();
		boolean success = false;

		// A busy slot means another job is running, so this one reports failure without starting.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine != null) {
				helper.postExecute(false);
				return;
			}
			helper.mCurrentEngine = engine;
		}

		File cache = helper.mContext.getExternalCacheDir();
		// Falls back to internal cache when external storage gives no directory.
		if (cache == null) cache = helper.mContext.getCacheDir();

		engine.setTempFolder(cache.getAbsolutePath());
		engine.addObserver(helper);
		engine.initialize(FFmpegHelper.DEBUG, FFmpegHelper.LOG_FILE);

		engine.addSource(source);
		engine.setVolume(volume);
		engine.setOutput(output);

		int ret = engine.run();
		engine.uninitialize();

		synchronized (helper.mCancelLock) {
			// If the slot no longer holds this engine, no result is posted; success needs return
			// code 0.
			if (helper.mCurrentEngine == engine) {
				success = ret == 0;
				helper.postExecute(success);
				helper.mCurrentEngine = null;
			}
		}

		engine.deleteObserver(helper);
	}
}
