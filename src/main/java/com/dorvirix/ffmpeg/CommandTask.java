/*
 * Runs a single FFmpegCmd command string on its own thread and holds helper's one engine slot for
 * the run. It posts success only when run returns 0 and the slot still holds this engine; if the
 * slot is busy, it posts failure at once.
 */
package com.dorvirix.ffmpeg;

import java.io.File;

public final class CommandTask extends Thread {
	public final FFmpegHelper helper;
	public final String command;

	public CommandTask(FFmpegHelper helper, String command) {
		this.helper = helper;
		this.command = command;
	}

	@Override
	public final void run() {
		FFmpegCmd engine = new FFmpegCmd();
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

		engine.setCommand(command);

		int ret = engine.run();
		engine.uninitialize();

		// If the slot was cleared or replaced during the run, nothing is posted from here.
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
