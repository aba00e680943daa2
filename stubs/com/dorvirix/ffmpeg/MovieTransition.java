/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MovieTransition extends BaseEngine {
	private String picture;
	private double pictureDuration, transitionPoint, fadeDuration;
	private int outWidth = -2, outHeight = -2;

	public void setTransitionPicture(String picture, double duration) {
		this.picture = picture;
		this.pictureDuration = duration;
	}

	public void setTransitionPoint(double point) {
		this.transitionPoint = point;
	}

	public void setFadeDuration(double fade) {
		this.fadeDuration = fade;
	}

	public void setOutRes(int width, int height) {
		this.outWidth = width;
		this.outHeight = height;
	}

	/** Shows the picture at the transition point, fading in and out, between the two halves of the video. */
	@Override
	protected List<String> buildArguments() {
		if (source(0) == null || outputPath == null || picture == null) return null;
		sessionDesc = "transition";
		String size = "scale=" + outWidth + ":" + outHeight + ",setsar=1,format=yuv420p";
		double p = transitionPoint, d = pictureDuration, f = fadeDuration;
		List<String> a = new ArrayList<String>();
		addInput(a, source(0));
		a.add("-loop");
		a.add("1");
		a.add("-t");
		a.add(String.valueOf(d));
		a.add("-i");
		a.add(picture);
		a.add("-filter_complex");
		a.add("[0:v]trim=0:" + p + ",setpts=PTS-STARTPTS," + size + "[v0];"
				+ "[1:v]" + size + ",fade=t=in:d=" + f + ",fade=t=out:st=" + Math.max(0, d - f) + ":d=" + f + "[v1];"
				+ "[0:v]trim=start=" + p + ",setpts=PTS-STARTPTS," + size + "[v2];"
				+ "[v0][v1][v2]concat=n=3:v=1:a=0[vout]");
		a.add("-map");
		a.add("[vout]");
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
