/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MovieWatermark extends BaseEngine {
	private String imagePath;
	private double scaleRatio, opacity = 1.0;
	private int positionX, positionY;

	/** scaleRatio: watermark width relative to the video width; position in percent of the free space. */
	public void setWatermarkInfo(String imagePath, double scaleRatio, double opacity, int positionX, int positionY) {
		this.imagePath = imagePath;
		this.scaleRatio = scaleRatio;
		this.opacity = opacity;
		this.positionX = positionX;
		this.positionY = positionY;
	}

	@Override
	protected List<String> buildArguments() {
		if (source(0) == null || outputPath == null || imagePath == null) return null;
		sessionDesc = "watermark";
		List<String> a = new ArrayList<String>();
		addInput(a, source(0));
		a.add("-i");
		a.add(imagePath);
		double ratio = scaleRatio > 0 ? scaleRatio : 1.0;
		a.add("-filter_complex");
		a.add("[1:v][0:v]scale2ref=w=iw*" + ratio + ":h=ow/mdar[wm][base];[wm]format=rgba,colorchannelmixer=aa=" + opacity
				+ "[wm2];[base][wm2]overlay=x=(W-w)*" + (positionX / 100.0) + ":y=(H-h)*" + (positionY / 100.0));
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
