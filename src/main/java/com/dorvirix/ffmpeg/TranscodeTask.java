/*
 * Transcodes one source file to output on a worker thread with a MovieTranscoder engine and no
 * extra options. It claims helper's single engine slot under mCancelLock and posts failure at once
 * if another engine holds it. After the run it posts success when run returns 0 and frees the slot
 * in the same locked step.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class TranscodeTask extends Thread {
	public final FFmpegHelper helper;
	public final String source;
	public final String output;

	public TranscodeTask(FFmpegHelper helper, String source, String output) {
		this.helper = helper;
		this.source = source;
		this.output = output;
	}

	@Override
	public final void run() {
		MovieTranscoder engine = new MovieTranscoder();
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
