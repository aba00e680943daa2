package com.dorvirix.ffmpeg;

/**
 * Holds the shared helper that FFmpegHelper.singleton hands out.
 */
public final class FFmpegHolder {
	public static final FFmpegHelper helper = new FFmpegHelper((PreExecuteNotifier) null);

	private FFmpegHolder() {
	}
}
