/*
 * STAND-IN for an engine of the ffmpeg wrapper's native library (libffmpeg-android): builds the
 * same job as an ffmpeg command line and runs Debian's `ffmpeg` through BaseEngine.
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MovieBGMusic extends BaseEngine {
	private String backgroundAudio;
	private boolean loop;
	private double volume = 1.0, backgroundVolume = 1.0;

	public void setBackgroundAudio(String path, boolean loop) {
		this.backgroundAudio = path;
		this.loop = loop;
	}

	public void setVolume(double volume, double backgroundVolume) {
		this.volume = volume;
		this.backgroundVolume = backgroundVolume;
	}

	@Override
	protected List<String> buildArguments() {
		if (source(0) == null || outputPath == null || backgroundAudio == null) return null;
		sessionDesc = "bgm";
		List<String> a = new ArrayList<String>();
		addInput(a, source(0));
		if (loop) {
			a.add("-stream_loop");
			a.add("-1");
		}
		a.add("-i");
		a.add(backgroundAudio);
		a.add("-filter_complex");
		a.add("[0:a]volume=" + volume + "[a0];[1:a]volume=" + backgroundVolume + "[a1];[a0][a1]amix=inputs=2:duration=first[aout]");
		a.add("-map");
		a.add("0:v?");
		a.add("-map");
		a.add("[aout]");
		a.add("-c:v");
		a.add("copy");
		a.add("-y");
		a.add(outputPath);
		return a;
	}
}
