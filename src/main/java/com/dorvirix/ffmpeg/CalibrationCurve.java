package com.dorvirix.ffmpeg;

/**
 * Forwards the clamped progress of the running engine to the listener.
 */
public final class CalibrationCurve implements Runnable {
	public final FFmpegHelper helper;
	public final double current;
	public final double duration;

	public CalibrationCurve(FFmpegHelper helper, double current, double duration) {
		this.helper = helper;
		this.current = current;
		this.duration = duration;
	}

	@Override
	public final void run() {
		if (helper.mOnProgressChangedListener != null) {
			helper.mOnProgressChangedListener.onProgressChanged(current, duration);
		}
	}
}
