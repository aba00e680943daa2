/*
 * STAND-IN for the ffmpeg wrapper's native command entry (libffmpeg-android): runs Debian's
 * `ffmpeg` with the same arguments through ProcessBuilder (see BaseEngine).
 */
package com.dorvirix.ffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegCmd extends BaseEngine {
	private List<String> arguments;

	/** A command line; single or double quotes group an argument. */
	public void setCommand(String command) {
		List<String> args = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		char quote = 0;
		boolean has = false;
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			if (quote != 0) {
				if (c == quote) quote = 0;
				else cur.append(c);
			} else if (c == '\'' || c == '"') {
				quote = c;
				has = true;
			} else if (Character.isWhitespace(c)) {
				if (has || cur.length() > 0) args.add(cur.toString());
				cur.setLength(0);
				has = false;
			} else {
				cur.append(c);
			}
		}
		if (has || cur.length() > 0) args.add(cur.toString());
		this.arguments = args;
	}

	public void setArrayCommand(String[] commands) {
		this.arguments = new ArrayList<String>(Arrays.asList(commands));
	}

	@Override
	protected List<String> buildArguments() {
		sessionDesc = "ffmpeg";
		return arguments;
	}
}
