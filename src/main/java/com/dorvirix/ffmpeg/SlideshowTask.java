/*
 * Builds a video from one source on a worker thread with a Slideshow engine. It adds background
 * music, a fade, an output size and the output path. The task claims helper's single engine slot
 * under mCancelLock and posts failure if the slot is busy. Success is posted when run returns 0,
 * and the slot is freed only after the observer is removed.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class SlideshowTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final double duration;
	public final double startTime;
	public final String bgm;
	public final double fade;
	public final int outWidth;
	public final int outHeight;
	public final String output;

	/**
	 * The constructor takes the numbers first and helper after them, which differs from the field
	 * order, so callers must match it.
	 */
	public SlideshowTask(
		double duration,
		double startTime,
		double fade,
		int outWidth,
		int outHeight,
		FFmpegHelper helper,
		String source,
		String bgm,
		String output
	) {
		this.helper = helper;
		this.source = source;
		this.duration = duration;
		this.startTime = startTime;
		this.bgm = bgm;
		this.fade = fade;
		this.outWidth = outWidth;
		this.outHeight = outHeight;
		this.output = output;
	}

	@Override
	public final void run() {
		Slideshow engine = new Slideshow();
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

		// addSource gets duration before startTime, the reverse of the order GifTask uses for its
		// clip.
		engine.addSource(source, duration, startTime);
		engine.setBGM(bgm);
		engine.setFade(fade);
		engine.setOutputRes(outWidth, outHeight);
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
