/*
 * STAND-IN for SoundTouch's JNI wrapper (net.surina.soundtouch.SoundTouch, libsoundtouch), which
 * is not available here. processFile hands the same job to Debian's command-line `soundstretch`
 * (from the same SoundTouch library): tempo and rate are factors (1 = unchanged), converted to
 * soundstretch's percent changes; pitch is in semitones.
 */
package net.surina.soundtouch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SoundTouch {
	private float tempo = 1f;
	private float pitchSemiTones = 0f;
	private float speed = 1f;
	private String errorString = "";

	public void setTempo(float tempo) {
		this.tempo = tempo;
	}

	public void setPitchSemiTones(float pitch) {
		this.pitchSemiTones = pitch;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/** Processes a WAV file into another WAV file; 0 = success. */
	public int processFile(String inputFile, String outputFile) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("soundstretch.path", "soundstretch"));
		cmd.add(inputFile);
		cmd.add(outputFile);
		cmd.add(String.format(Locale.US, "-tempo=%.4f", (tempo - 1f) * 100f));
		cmd.add(String.format(Locale.US, "-pitch=%.4f", pitchSemiTones));
		cmd.add(String.format(Locale.US, "-rate=%.4f", (speed - 1f) * 100f));
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			byte[] out = p.getInputStream().readAllBytes();
			int code = p.waitFor();
			errorString = code == 0 ? "" : new String(out);
			return code == 0 ? 0 : -1;
		} catch (Exception e) {
			errorString = String.valueOf(e);
			return -1;
		}
	}

	public String getErrorString() {
		return errorString;
	}

	public void close() {
	}

	public static String getVersionString() {
		return "soundstretch";
	}
}
