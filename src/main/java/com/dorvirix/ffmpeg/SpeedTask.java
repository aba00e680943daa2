/*
 * Changes the speed of one source video on a worker thread with a SpeedAdjustor engine, setting
 * the speed before the run. It holds helper's single engine slot under mCancelLock for the run and
 * posts failure at once if the slot is busy. It posts success when run returns 0.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class SpeedTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final double speed;
	public final String output;

	/**
	 * speed comes before helper in the constructor, unlike the field order.
	 */
	public SpeedTask(double speed, FFmpegHelper helper, String source, String output) {
		this.helper = helper;
		this.source = source;
		this.speed = speed;
		this.output = output;
	}

	@Override
	public final void run() {
		SpeedAdjustor engine = new SpeedAdjustor();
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
		engine.setSpeed(speed);
		engine.setOutput(output);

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
