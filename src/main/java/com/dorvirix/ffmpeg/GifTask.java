/*
 * Turns a clip of a source video into a GIF on a worker thread with a Movie2GIF engine, after
 * claiming helper's single engine slot under mCancelLock. A busy slot posts failure at once.
 * startTime and duration choose the clip, and scaleWidth and scaleHeight set the frame size.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class GifTask extends Thread {
	public final FFmpegHelper helper;
	public final int fps;
	public final int scaleWidth;
	public final int scaleHeight;
	public final String source;
	public final double startTime;
	public final double duration;
	public final String output;

	public GifTask(
		FFmpegHelper helper,
		int fps,
		int scaleWidth,
		int scaleHeight,
		String source,
		double startTime,
		double duration,
		String output
	) {
		this.helper = helper;
		this.fps = fps;
		this.scaleWidth = scaleWidth;
		this.scaleHeight = scaleHeight;
		this.source = source;
		this.startTime = startTime;
		this.duration = duration;
		this.output = output;
	}

	@Override
	public final void run() {
		Movie2GIF engine = new Movie2GIF();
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

		// An fps of 0 or below leaves setFPS uncalled, so the engine keeps whatever rate it
		// already had.
		if (fps > 0) engine.setFPS(fps);
		engine.setScaleOption(scaleWidth, scaleHeight);
		engine.addSource(source, startTime, duration);
		engine.setOutput(output);

		// Success is decided only from this return code, where 0 means success.
		int ret = engine.run();
		engine.uninitialize();

		// Posts a result and frees the slot only if this task still holds it.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) {
				success = ret == 0;
				helper.postExecute(success);
				helper.mCurrentEngine = null;
			}
		}

		engine.deleteObserver(helper);
	}
}
