/*
 * STAND-IN part of the ffmpeg wrapper's native engine (see BaseEngine): one input of an engine.
 */
package com.dorvirix.ffmpeg;

public class MovieSource {
	public final String Path;
	public final double StartTime;
	public double Duration;

	public MovieSource(String path, double startTime, double duration) {
		this.Path = path;
		this.StartTime = startTime;
		this.Duration = duration;
	}
}
