/*
 * Configures a MovieWatermark engine with an image path, scale ratio, opacity and x/y position,
 * then runs it on a worker thread. It first claims helper's single engine slot under mCancelLock.
 * If another engine holds the slot, it posts failure without setting up its own engine. A return
 * code of 0 counts as success.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class WatermarkTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final String imagePath;
	public final double scaleRatio;
	public final double opacity;
	public final int positionX;
	public final int positionY;
	public final String output;

	public WatermarkTask(
		FFmpegHelper helper,
		String source,
		String imagePath,
		double scaleRatio,
		double opacity,
		int positionX,
		int positionY,
		String output
	) {
		this.helper = helper;
		this.source = source;
		this.imagePath = imagePath;
		this.scaleRatio = scaleRatio;
		this.opacity = opacity;
		this.positionX = positionX;
		this.positionY = positionY;
		this.output = output;
	}

	@Override
	public final void run() {
		MovieWatermark engine = new MovieWatermark();
		boolean success = false;

		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine != null) {
				helper.postExecute(false);
				return;
			}
			helper.mCurrentEngine = engine;
		}

		// Temp files go to the external cache dir, or to the internal cache dir when the external
		// one is null.
		File cache = helper.mContext.getExternalCacheDir();
		if (cache == null) cache = helper.mContext.getCacheDir();

		engine.setTempFolder(cache.getAbsolutePath());
		engine.addObserver(helper);
		engine.initialize(FFmpegHelper.DEBUG, FFmpegHelper.LOG_FILE);

		engine.addSource(source);
		engine.setWatermarkInfo(imagePath, scaleRatio, opacity, positionX, positionY);
		engine.setOutput(output);

		int ret = engine.run();
		engine.uninitialize();

		// Posts a result and frees the slot only if the slot still holds this engine.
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
