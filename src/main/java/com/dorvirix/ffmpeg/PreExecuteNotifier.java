/*
 * Runnable that tells helper's listener a job is starting and passes isBatch. It does nothing when
 * no listener is set.
 */
package com.dorvirix.ffmpeg;

public final class PreExecuteNotifier implements Runnable {
	public final FFmpegHelper helper;
	public final boolean isBatch;

	public PreExecuteNotifier(FFmpegHelper helper, boolean isBatch) {
		this.helper = helper;
		this.isBatch = isBatch;
	}

	@Override
	public final void run() {
		if (helper.mOnProgressChangedListener != null) {
			helper.mOnProgressChangedListener.onPreExecute(isBatch);
		}
	}
}
