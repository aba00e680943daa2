/*
 * Runnable that reports a stage start to helper's listener with the engine's session short
 * description, read at run time. A listener must be set when it runs.
 */
package com.dorvirix.ffmpeg;

public final class StageStartNotifier implements Runnable {
	public final FFmpegHelper helper;
	public final BaseEngine engine;

	public StageStartNotifier(FFmpegHelper helper, BaseEngine engine) {
		this.helper = helper;
		this.engine = engine;
	}

	@Override
	public final void run() {
		helper.mOnProgressChangedListener.onProcessStageStart(engine.getCurrentSessionShortDesc());
	}
}
