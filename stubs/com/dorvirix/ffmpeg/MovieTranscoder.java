/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MovieTranscoder extends BaseEngine {
	@Override
	protected List<String> buildArguments() {
		if (source(0) == null || outputPath == null) return null;
		sessionDesc = "transcode";
		List<String> a = new ArrayList<String>();
		addInput(a, source(0));
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
