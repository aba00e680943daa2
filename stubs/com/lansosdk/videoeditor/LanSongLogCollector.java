/*
 * STAND-IN for the LanSo video editor SDK (com.lansosdk.videoeditor, native libLanSongffmpeg),
 * which is not available here. Its ffmpeg-style commands go to Debian's command-line `ffmpeg`.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

/** Collects the SDK's log; holds the app context. */
public class LanSongLogCollector {
	public final Context context;

	public LanSongLogCollector(Context context) {
		this.context = context;
	}
}
