/*
 * STAND-IN for the LanSo video editor SDK (com.lansosdk.videoeditor, native libLanSongffmpeg),
 * which is not available here. Its ffmpeg-style commands go to Debian's command-line `ffmpeg`.
 */
package com.lansosdk.videoeditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Progress comes from ffmpeg's merged output: the first Duration line sets the length and each
 * time= line gives elapsed time, so 00:00:30 of 00:01:00 reports 50 percent, on the thread running
 * executeVideoEditor.
 */
public class VideoEditor {
	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

	private onVideoEditorProgressListener progressListener;
	private volatile Process process;
	private volatile boolean cancelled;

	public void setOnProgressListener(onVideoEditorProgressListener listener) {
		this.progressListener = listener;
	}

	public void cancel() {
		cancelled = true;
		Process p = process;
		if (p != null) p.destroy();
	}

	/** Runs ffmpeg with these arguments (no program name); 0 = success. */
	public int executeVideoEditor(String[] args) {
		cancelled = false;
		List<String> cmd = new ArrayList<String>();
		String ffmpeg = LanSoEditor.findFFmpeg();
		cmd.add(ffmpeg != null ? ffmpeg : "ffmpeg");
		cmd.add("-nostdin");
		cmd.addAll(Arrays.asList(args));
		double duration = 0;
		try {
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = reader.read()) != -1) {
				if (c != '\r' && c != '\n') {
					sb.append((char) c);
					continue;
				}
				String line = sb.toString();
				sb.setLength(0);
				Matcher m = DURATION.matcher(line);
				if (duration <= 0 && m.find()) duration = seconds(m);
				m = TIME.matcher(line);
				if (m.find() && duration > 0 && progressListener != null) {
					int percent = (int) Math.min(100, Math.max(0, seconds(m) * 100 / duration));
					progressListener.onProgress(this, percent);
				}
			}
			int code = process.waitFor();
			return cancelled ? -1 : code;
		} catch (Exception e) {
			return -1;
		} finally {
			process = null;
		}
	}

	private static double seconds(Matcher m) {
		return Integer.parseInt(m.group(1)) * 3600.0 + Integer.parseInt(m.group(2)) * 60.0 + Double.parseDouble(m.group(3));
	}

	/** Draws the waveform of src into a 540x180 picture at dst; returns dst, or null on failure. */
	public String executeShowwavespic(String src, String dst) {
		int code = executeVideoEditor(new String[]{"-i", src, "-filter_complex", "showwavespic=s=540x180", "-frames:v", "1", "-y", dst});
		return code == 0 && new File(dst).exists() ? dst : null;
	}
}
