package com.dorvirix.ffmpeg;

/**
 * Forwards the final result and the retry flag to the listener, if one is set.
 */
public final class PostExecuteNotifier implements Runnable {
	public final FFmpegHelper helper;
	public final boolean succeeded;
	public final boolean retryable;

	public PostExecuteNotifier(FFmpegHelper helper, boolean succeeded, boolean retryable) {
		this.helper = helper;
		this.succeeded = succeeded;
		this.retryable = retryable;
	}

	@Override
	public final void run() {
		if (helper.mOnProgressChangedListener != null) {
			// The retry flag arrives as the listener's second argument, which ConcatRetryListener
			// reads as resetProgress.
			helper.mOnProgressChangedListener.onPostExecute(succeeded, retryable);
		}
	}
}
