/*
 * Crops one source video to a rectangle on a worker thread with a MovieCrop engine. The task
 * claims helper's single engine slot under mCancelLock and then sets the source, crop area and
 * output. It runs the engine and posts success when run returns 0, freeing the slot only if the
 * slot still holds this engine.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class CropTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final int cropX;
	public final int cropY;
	public final int cropWidth;
	public final int cropHeight;
	public final String output;

	public CropTask(
		FFmpegHelper helper,
		String source,
		int cropX,
		int cropY,
		int cropWidth,
		int cropHeight,
		String output
	) {
		this.helper = helper;
		this.source = source;
		this.cropX = cropX;
		this.cropY = cropY;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		this.output = output;
	}

	@Override
	public final void run() {
		MovieCrop engine = new MovieCrop();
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
		// The four ints go through unchanged as x, y, width and height, and no range check happens
		// here.
		engine.setCropArea(cropX, cropY, cropWidth, cropHeight);
		engine.setOutput(output);

		int ret = engine.run();
		engine.uninitialize();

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
