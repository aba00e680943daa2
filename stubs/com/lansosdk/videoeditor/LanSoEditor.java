/*
 * STAND-IN for the LanSo video editor SDK (com.lansosdk.videoeditor, native libLanSongffmpeg),
 * which is not available here. Its ffmpeg-style commands go to Debian's command-line `ffmpeg`.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import java.io.File;

public class LanSoEditor {
	private static volatile boolean loaded;

	/** "Loads" the SDK: available when an ffmpeg executable is found. */
	public static void initSDK(Context context) {
		loaded = findFFmpeg() != null;
	}

	public static boolean isLibrariesLoaded() {
		return loaded;
	}

	static String findFFmpeg() {
		String configured = System.getProperty("ffmpeg.path");
		if (configured != null) return configured;
		String path = System.getenv("PATH");
		if (path == null) return null;
		for (String dir : path.split(File.pathSeparator)) {
			File f = new File(dir, "ffmpeg");
			if (f.canExecute()) return f.getAbsolutePath();
		}
		return null;
	}
}
