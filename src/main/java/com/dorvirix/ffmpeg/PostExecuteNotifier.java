package com.dorvirix.ffmpeg;

/**
 * Forwards whether the run was cancelled and whether it succeeded to the listener, if one is set.
 */
public final class PostExecuteNotifier implements Runnable {
	public final FFmpegHelper helper;
	public final boolean cancelled;
	public final boolean success;

	public PostExecuteNotifier(FFmpegHelper helper, boolean cancelled, boolean success) {
		this.helper = helper;
		this.cancelled = cancelled;
		this.success = success;
	}

	@Override
	public final void run() {
		if (helper.mOnProgressChangedListener != null) {
			helper.mOnProgressChangedListener.onPostExecute(cancelled, success);
		}
	}
}
