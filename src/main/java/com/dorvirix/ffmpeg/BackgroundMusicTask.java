/*
 * Runs one background-music job on its own thread. It claims helper's single engine slot under
 * mCancelLock, configures a MovieBGMusic engine with the stored source, background track, volumes
 * and output, runs it, and counts a return code of 0 as success. If another engine already holds
 * the slot, failure is posted at once and this engine is never set up.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class BackgroundMusicTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final String backgroundAudio;
	public final boolean loopBackground;
	public final double volume;
	public final double backgroundVolume;
	public final String output;

	public BackgroundMusicTask(
		FFmpegHelper helper,
		String source,
		String backgroundAudio,
		boolean loopBackground,
		double volume,
		double backgroundVolume,
		String output
	) {
		this.helper = helper;
		this.source = source;
		this.backgroundAudio = backgroundAudio;
		this.loopBackground = loopBackground;
		this.volume = volume;
		this.backgroundVolume = backgroundVolume;
		this.output = output;
	}

	@Override
	public final void run() {
		MovieBGMusic engine = new MovieBGMusic();
		boolean success = false;

		// The check and the claim share one lock, so two tasks started together cannot both take
		// the slot.
		synchronized (helper.mCancelLock) {
			if (helper.mCurrentEngine != null) {
				helper.postExecute(false);
				return;
			}
			helper.mCurrentEngine = engine;
		}

		File cache = helper.mContext.getExternalCacheDir();
		// getExternalCacheDir returns null when shared storage is unavailable, so the app-private
		// cache dir is used instead.
		if (cache == null) cache = helper.mContext.getCacheDir();

		engine.setTempFolder(cache.getAbsolutePath());
		engine.addObserver(helper);
		engine.initialize(FFmpegHelper.DEBUG, FFmpegHelper.LOG_FILE);

		engine.addSource(source);
		engine.setBackgroundAudio(backgroundAudio, loopBackground);
		engine.setVolume(volume, backgroundVolume);
		engine.setOutput(output);

		int ret = engine.run();
		engine.uninitialize();

		// A result is posted only if this engine still holds the slot after it ran.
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
