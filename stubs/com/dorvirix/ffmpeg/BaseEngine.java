/*
 * STAND-IN for the native engine of the ffmpeg wrapper (libffmpeg-android, JNI), which is not
 * available here. The engine hands the same work to Debian's command-line `ffmpeg`, started with
 * ProcessBuilder; progress ("time=" on stderr) is reported to observers as the native engine did.
 */
package com.dorvirix.ffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseEngine extends Observable {

	public enum EngineEventCode {
		OutputProcessTime,
		SubSessionStart,
		SubSessionEnd,
		OutputDurationUpdate
	}

	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

	protected final List<MovieSource> movieSrcList = new ArrayList<MovieSource>();
	protected double dOutputDuration = 0.0;
	protected double dProcessTime = 0.0;
	protected String tempFolder;
	protected String outputPath;
	protected String sessionDesc = "";
	protected boolean logEnabled;
	protected String logPath;
	private Process process;
	private volatile boolean stopped;

	public int initialize(boolean enableFFmpegLog, String logPath) {
		this.logEnabled = enableFFmpegLog;
		this.logPath = logPath;
		this.stopped = false;
		return 0;
	}

	public void uninitialize() {
		process = null;
	}

	/** Runs the engine's command; 0 = success. */
	public int run() {
		List<String> args = buildArguments();
		if (args == null) return -1;
		return runFFmpeg(args);
	}

	public int stop() {
		stopped = true;
		Process p = process;
		if (p != null) p.destroy();
		return 0;
	}

	/** The ffmpeg arguments (without the program name) of this engine's job. */
	protected List<String> buildArguments() {
		return null;
	}

	public void setTempFolder(String folder) {
		this.tempFolder = folder;
	}

	public void addSource(String path) {
		movieSrcList.add(new MovieSource(path, Double.NaN, Double.NaN));
	}

	public void addSource(String path, double start, double duration) {
		movieSrcList.add(new MovieSource(path, start, duration));
	}

	public void setOutput(String path) {
		this.outputPath = path;
	}

	public double getProcessTime() {
		return dProcessTime;
	}

	public double getDuration() {
		return dOutputDuration;
	}

	public String getCurrentSessionShortDesc() {
		return sessionDesc;
	}

	public void updateDuration(double value, int trackIdx) {
		if (value != dOutputDuration) {
			dOutputDuration = value;
			setChanged();
			Log.i("MovieEngine", "Output Duration: " + value + " seconds.\n");
			notifyObservers(EngineEventCode.OutputDurationUpdate);
		}
	}

	protected final MovieSource source(int i) {
		return i < movieSrcList.size() ? movieSrcList.get(i) : null;
	}

	/** Adds "-ss start -t duration -i path" for a source, leaving out unknown values. */
	protected static void addInput(List<String> args, MovieSource src) {
		if (!Double.isNaN(src.StartTime) && src.StartTime > 0) {
			args.add("-ss");
			args.add(String.valueOf(src.StartTime));
		}
		if (!Double.isNaN(src.Duration) && src.Duration > 0) {
			args.add("-t");
			args.add(String.valueOf(src.Duration));
		}
		args.add("-i");
		args.add(src.Path);
	}

	/** Starts `ffmpeg` with the given arguments (a leading "ffmpeg" is the program name). */
	protected final int runFFmpeg(List<String> arguments) {
		List<String> cmd = new ArrayList<String>(arguments.size() + 2);
		cmd.add(System.getProperty("ffmpeg.path", "ffmpeg"));
		cmd.add("-nostdin");
		int from = !arguments.isEmpty() && "ffmpeg".equals(arguments.get(0)) ? 1 : 0;
		cmd.addAll(arguments.subList(from, arguments.size()));
		if (stopped) return -1;
		setChanged();
		notifyObservers(EngineEventCode.SubSessionStart);
		StringBuilder log = new StringBuilder();
		int code;
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			if (tempFolder != null && new File(tempFolder).isDirectory()) pb.directory(new File(tempFolder));
			process = pb.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// ffmpeg ends its progress lines with '\r', so split on both
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\r' || c == '\n') {
					line = sb.toString();
					sb.setLength(0);
					if (line.length() > 0) onLogLine(line, log);
				} else {
					sb.append((char) c);
				}
			}
			if (sb.length() > 0) onLogLine(sb.toString(), log);
			code = process.waitFor();
		} catch (Exception e) {
			Log.e("MovieEngine", "ffmpeg failed to start", e);
			log.append(e).append('\n');
			code = -1;
		}
		if (stopped && code == 0) code = -1;
		writeLog(cmd, log);
		setChanged();
		notifyObservers(EngineEventCode.SubSessionEnd);
		return code;
	}

	private void onLogLine(String line, StringBuilder log) {
		log.append(line).append('\n');
		Matcher m = DURATION.matcher(line);
		if (m.find() && dOutputDuration <= 0) {
			updateDuration(seconds(m), 0);
		}
		m = TIME.matcher(line);
		if (m.find()) {
			dProcessTime = seconds(m);
			setChanged();
			notifyObservers(EngineEventCode.OutputProcessTime);
		}
	}

	private static double seconds(Matcher m) {
		return Integer.parseInt(m.group(1)) * 3600.0 + Integer.parseInt(m.group(2)) * 60.0
				+ Double.parseDouble(m.group(3));
	}

	private void writeLog(List<String> cmd, StringBuilder log) {
		if (!logEnabled || logPath == null || logPath.isEmpty()) return;
		try (FileWriter w = new FileWriter(logPath, false)) {
			w.write(String.join(" ", cmd));
			w.write('\n');
			w.write(log.toString());
		} catch (Exception ignored) {
		}
	}
}
