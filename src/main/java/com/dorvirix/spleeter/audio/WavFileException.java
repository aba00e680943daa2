/*
 * Checked exception that carries only a message string, with no cause and no extra fields.
 */
package com.dorvirix.spleeter.audio;

public class WavFileException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public WavFileException(String string) {
		super(string);
	}
}
