/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class Movie2GIF extends BaseEngine {
	private int fps = 10;
	private int scaleWidth = -1, scaleHeight = -1;

	public void setFPS(int fps) {
		this.fps = fps;
	}

	public void setScaleOption(int width, int height) {
		this.scaleWidth = width;
		this.scaleHeight = height;
	}

	@Override
	protected List<String> buildArguments() {
		if (source(0) == null || outputPath == null) return null;
		sessionDesc = "gif";
		List<String> a = new ArrayList<String>();
		addInput(a, source(0));
		a.add("-vf");
		a.add("fps=" + fps + ",scale=" + (scaleWidth > 0 ? scaleWidth : -1) + ":" + (scaleHeight > 0 ? scaleHeight : -1));
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
