/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class Slideshow extends BaseEngine {
	private String bgm;
	private double fade;
	private int outWidth = -2, outHeight = -2;

	public void setBGM(String bgm) {
		this.bgm = bgm;
	}

	public void setFade(double fade) {
		this.fade = fade;
	}

	public void setOutputRes(int width, int height) {
		this.outWidth = width;
		this.outHeight = height;
	}

	/** The picture source is added as (path, duration, music start). */
	@Override
	protected List<String> buildArguments() {
		MovieSource pic = source(0);
		if (pic == null || outputPath == null) return null;
		sessionDesc = "slideshow";
		double duration = Double.isNaN(pic.StartTime) ? 5 : pic.StartTime;
		double start = Double.isNaN(pic.Duration) ? 0 : pic.Duration;
		List<String> a = new ArrayList<String>();
		a.add("-loop");
		a.add("1");
		a.add("-t");
		a.add(String.valueOf(duration));
		a.add("-i");
		a.add(pic.Path);
		if (bgm != null) {
			a.add("-ss");
			a.add(String.valueOf(start));
			a.add("-i");
			a.add(bgm);
		}
		String vf = "scale=" + outWidth + ":" + outHeight + ",format=yuv420p";
		if (fade > 0) vf += ",fade=t=in:d=" + fade + ",fade=t=out:st=" + Math.max(0, duration - fade) + ":d=" + fade;
		a.add("-vf");
		a.add(vf);
		a.add("-shortest");
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
