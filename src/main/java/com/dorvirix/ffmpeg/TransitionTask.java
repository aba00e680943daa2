/*
 * Configures a MovieTransition engine on a worker thread. Its settings are a picture and how long
 * it shows, a transition point, a fade duration, an output size and the output path. The task
 * first claims helper's single engine slot under mCancelLock and posts failure at once if the slot
 * is busy. After the run it posts a result, removes the helper as observer, and only then frees
 * the slot.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class TransitionTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final String transitionPicture;
	public final double pictureDuration;
	public final double transitionPoint;
	public final double fadeDuration;
	public final int outWidth;
	public final int outHeight;
	public final String output;

	/**
	 * The three doubles and two sizes come before helper, so the argument order differs from the
	 * field order.
	 */
	public TransitionTask(
		double pictureDuration,
		double transitionPoint,
		double fadeDuration,
		int outWidth,
		int outHeight,
		FFmpegHelper helper,
		String source,
		String transitionPicture,
		String output
	) {
		this.helper = helper;
		this.source = source;
		this.transitionPicture = transitionPicture;
		this.pictureDuration = pictureDuration;
		this.transitionPoint = transitionPoint;
		this.fadeDuration = fadeDuration;
		this.outWidth = outWidth;
		this.outHeight = outHeight;
		this.output = output;
	}

	@Override
	public final void run() {
		MovieTransition engine = new MovieTransition();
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
		engine.setTransitionPicture(transitionPicture, pictureDuration);
		engine.setTransitionPoint(transitionPoint);
		engine.setFadeDuration(fadeDuration);
		engine.setOutRes(outWidth, outHeight);
		engine.setOutput(output);

		int ret = engine.run();
		engine.uninitialize();

		// A result is posted only if this task's engine still holds the slot. Success means a
		// return code of 0.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) {
				success = ret == 0;
				helper.postExecute(success);
			}
		}

		engine.deleteObserver(helper);
		// The slot is freed in this second locked step so that it happens only after the observer
		// is removed.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine == engine) helper.mCurrentEngine = null;
		}
	}
}
