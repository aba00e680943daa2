/*
 * Runnable that tells helper's listener a processing stage has ended. A listener must be set when
 * it runs.
 */
package com.dorvirix.ffmpeg;

public final class StageEndNotifier implements Runnable {
	public final FFmpegHelper helper;

	public StageEndNotifier(FFmpegHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void run() {
		helper.mOnProgressChangedListener.onProcessStageEnd();
	}
}
