package com.dorvirix.ffmpeg;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps a listener so that, once a file of a concat is re-encoded, the concat goes on with the
 * re-encoded file. Other events pass through to the wrapped listener.
 */
public final class ConcatRetryListener implements FFmpegHelper.OnProgressChangedListener {
	public final FFmpegHelper helper;
	public final FFmpegHelper.OnProgressChangedListener delegate;
	public final ArrayList<String> files;
	public final int index;
	public final String path;
	public final File outputDir;
	public final String outputPath;

	public ConcatRetryListener(
		FFmpegHelper helper,
		FFmpegHelper.OnProgressChangedListener delegate,
		ArrayList<String> files,
		int index,
		String path,
		File outputDir,
		String outputPath
	) {
		this.helper = helper;
		this.delegate = delegate;
		this.files = files;
		this.index = index;
		this.path = path;
		this.outputDir = outputDir;
		this.outputPath = outputPath;
	}

	@Override
	public final void onPreExecute(boolean isConcat) {
		delegate.onPreExecute(isConcat);
	}

	@Override
	public final void onProgressChanged(double progress, double duration) {
		delegate.onProgressChanged(progress, duration);
	}

	@Override
	public final void onProcessStageStart(String stage) {}

	@Override
	public final void onProcessStageEnd() {
		delegate.onProcessStageEnd();
	}

	@Override
	public final void onPostExecute(boolean cancelled, boolean success) {
		// Once the file at index is re-encoded, it is swapped for path in the shared list, and
		// safeConcat resumes after it. For example, [a,b,c] with index 1 becomes [a,path,c] and
		// resumes at 2.
		if (!cancelled && success) {
			files.remove(index);
			files.add(index, path);
			helper.safeConcat(files, index + 1, outputDir, outputPath, delegate);
		} else {
			delegate.onPostExecute(cancelled, success);
		}
	}
}
