/*
 * Runs a BaseEngine that the caller built and configured before start. This task only adds the
 * temp folder and the observer and calls initialize. It holds helper's single slot during the run
 * and posts success when run returns 0.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class EngineTask extends Thread {
	public final FFmpegHelper helper;
	public final BaseEngine engine;

	public EngineTask(FFmpegHelper helper, BaseEngine engine) {
		this.helper = helper;
		this.engine = engine;
	}

	@Override
	public final void run() {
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

		int ret = engine.run();
		engine.uninitialize();

		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) {
				success = ret == 0;
				helper.postExecute(success);
			}
		}

		engine.deleteObserver(helper);
		// The slot is freed in a second locked step, only after the helper stops observing the
		// engine.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) helper.mCurrentEngine = null;
		}
	}
}
