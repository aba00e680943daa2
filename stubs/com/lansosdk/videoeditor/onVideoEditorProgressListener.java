/*
 * STAND-IN for the LanSo video editor SDK (com.lansosdk.videoeditor, native libLanSongffmpeg),
 * which is not available here. Its ffmpeg-style commands go to Debian's command-line `ffmpeg`.
 */
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
	void onProgress(VideoEditor editor, int percent);
}
