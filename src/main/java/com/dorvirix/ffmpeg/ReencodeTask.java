/*
 * Re-encodes one source video on a worker thread with a MovieReencoder engine. It sets the output
 * size, quality mode, encoding preset and, optionally, the frame rate. It first claims helper's
 * single engine slot under mCancelLock and posts failure at once if another engine holds it. After
 * the run it posts success when run returns 0, removes the observer, and only then frees the slot.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class ReencodeTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final int outWidth;
	public final int outHeight;
	public final double framerate;
	public final int qualityMode;
	public final String encodingPreset;
	public final String output;

	public ReencodeTask(
		FFmpegHelper helper,
		String source,
		int outWidth,
		int outHeight,
		double framerate,
		int qualityMode,
		String encodingPreset,
		String output
	) {
		this.helper = helper;
		this.source = source;
		this.outWidth = outWidth;
		this.outHeight = outHeight;
		this.framerate = framerate;
		this.qualityMode = qualityMode;
		this.encodingPreset = encodingPreset;
		this.output = output;
	}

	@Override
	public final void run() {
		MovieReencoder engine = new MovieReencoder();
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
		engine.setOutputRes(outWidth, outHeight);
		// A framerate of 0 or less skips setFramerate, so the engine keeps its own setting. For
		// example, 29.97 is passed on and 0.0 is not.
		if (framerate > 0.) engine.setFramerate(framerate);
		engine.setQualityMode(qualityMode);
		engine.setEncodingPreset(encodingPreset);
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
