/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MovieReencoder extends BaseEngine {
	private int outWidth, outHeight;
	private double framerate;
	private int qualityMode = 23;
	private String preset = "medium";

	public void setOutputRes(int width, int height) {
		this.outWidth = width;
		this.outHeight = height;
	}

	public void setFramerate(double framerate) {
		this.framerate = framerate;
	}

	/** The x264 CRF value. */
	public void setQualityMode(int crf) {
		this.qualityMode = crf;
	}

	public void setEncodingPreset(String preset) {
		this.preset = preset;
	}

	@Override
	protected List<String> buildArguments() {
		if (source(0) == null || outputPath == null) return null;
		sessionDesc = "rencode";
		List<String> a = new ArrayList<String>();
		addInput(a, source(0));
		if (outWidth > 0 && outHeight > 0) {
			a.add("-vf");
			a.add("scale=" + outWidth + ":" + outHeight);
		}
		if (framerate > 0) {
			a.add("-r");
			a.add(String.valueOf(framerate));
		}
		a.add("-c:v");
		a.add("libx264");
		a.add("-crf");
		a.add(String.valueOf(qualityMode));
		a.add("-preset");
		a.add(preset);
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
