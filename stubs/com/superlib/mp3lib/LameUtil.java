/*
 * STAND-IN for the LAME JNI wrapper (com.superlib.mp3lib.LameUtil, libmp3lame), which is not
 * available here. The same work goes to Debian's command-line `lame`: raw 16-bit PCM is piped to
 * its stdin and the MP3 bytes it writes to stdout are handed back by encode/flush.
 */
package com.superlib.mp3lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LameUtil {
	private static Process process;
	private static OutputStream pcmOut;
	private static Thread reader;
	private static final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private static int channels = 1;

	/** quality: LAME's -q value (0 best .. 9 fastest); bitrate in kbit/s. */
	public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
		close();
		channels = outChannel;
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("lame.path", "lame"));
		cmd.add("--quiet");
		cmd.add("-r");
		cmd.add("-s");
		cmd.add(String.format(Locale.US, "%.3f", inSampleRate / 1000.0));
		cmd.add("--bitwidth");
		cmd.add("16");
		cmd.add("--signed");
		cmd.add("--little-endian");
		cmd.add("-m");
		cmd.add(outChannel == 1 ? "m" : "j");
		cmd.add("-b");
		cmd.add(String.valueOf(outBitrate));
		cmd.add("--resample");
		cmd.add(String.format(Locale.US, "%.3f", outSampleRate / 1000.0));
		cmd.add("-q");
		cmd.add(String.valueOf(quality));
		cmd.add("-");
		cmd.add("-");
		try {
			process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			pcmOut = process.getOutputStream();
			final InputStream in = process.getInputStream();
			synchronized (pending) {
				pending.reset();
			}
			reader = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buf = new byte[8192];
					int n;
					try {
						while ((n = in.read(buf)) > 0) {
							synchronized (pending) {
								pending.write(buf, 0, n);
							}
						}
					} catch (IOException ignored) {
					}
				}
			}, "lame-reader");
			reader.start();
		} catch (IOException e) {
			process = null;
			pcmOut = null;
		}
	}

	/** Encodes samples per channel; for mono only the left buffer is used. Returns MP3 bytes written to mp3buf. */
	public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
		if (pcmOut == null) return -1;
		byte[] pcm;
		if (channels == 1) {
			pcm = new byte[samples * 2];
			for (int i = 0; i < samples; i++) putShort(pcm, i * 2, bufferLeft[i]);
		} else {
			pcm = new byte[samples * 4];
			for (int i = 0; i < samples; i++) {
				putShort(pcm, i * 4, bufferLeft[i]);
				putShort(pcm, i * 4 + 2, bufferRight[i]);
			}
		}
		return write(pcm, mp3buf);
	}

	/** Interleaved stereo; samples is the count per channel. */
	public static synchronized int encodeStereo(short[] interleaved, int samples, byte[] mp3buf) {
		if (pcmOut == null) return -1;
		byte[] pcm = new byte[samples * 4];
		for (int i = 0; i < samples * 2; i++) putShort(pcm, i * 2, interleaved[i]);
		return write(pcm, mp3buf);
	}

	/** Ends the stream and returns the last MP3 bytes. */
	public static synchronized int flush(byte[] mp3buf) {
		if (process == null) return -1;
		try {
			pcmOut.close();
			process.waitFor();
			reader.join();
		} catch (Exception ignored) {
		}
		pcmOut = null;
		return drain(mp3buf);
	}

	public static synchronized void close() {
		if (process != null) {
			try {
				if (pcmOut != null) pcmOut.close();
			} catch (IOException ignored) {
			}
			process.destroy();
		}
		process = null;
		pcmOut = null;
		reader = null;
	}

	private static int write(byte[] pcm, byte[] mp3buf) {
		try {
			pcmOut.write(pcm);
			pcmOut.flush();
		} catch (IOException e) {
			return -1;
		}
		return drain(mp3buf);
	}

	private static int drain(byte[] mp3buf) {
		synchronized (pending) {
			byte[] all = pending.toByteArray();
			int n = Math.min(all.length, mp3buf.length);
			System.arraycopy(all, 0, mp3buf, 0, n);
			pending.reset();
			if (n < all.length) pending.write(all, n, all.length - n);
			return n;
		}
	}

	private static void putShort(byte[] b, int off, short v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
