/*
 * Reverses one source video into output on a worker thread with a MovieReverse engine. The task
 * holds helper's single engine slot for the run and reports failure at once if the slot is busy.
 * It posts success when run returns 0 and frees the slot only after the helper stops observing.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class ReverseTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final String output;

	public ReverseTask(FFmpegHelper helper, String source, String output) {
		this.helper = helper;
		this.source = source;
		this.output = output;
	}

	@Override
	public final void run() {
		MovieReverse engine = new MovieReverse();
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

		engine.addSource(source);
		engine.setOutput(output);

		int ret = engine.run();
		engine.uninitialize();

		// Nothing is posted if the slot no longer holds this engine when the run ends.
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
