/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MovieCrop extends BaseEngine {
	private int x, y, width, height;

	public void setCropArea(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	protected List<String> buildArguments() {
		if (source(0) == null || outputPath == null) return null;
		sessionDesc = "crop";
		List<String> a = new ArrayList<String>();
		addInput(a, source(0));
		a.add("-vf");
		a.add("crop=" + width + ":" + height + ":" + x + ":" + y);
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
