/*
 * Carries what FrameCacheFile.readFrames recovers from a checkpoint: the stored revision, the
 * feature block sizes and one float array per frame.
 */
package app.chord.transcription;

import java.util.ArrayList;

public final class CacheSnapshot {
	
	public CacheSnapshot(final int revision, final int[] featureOverlapShape, final ArrayList<float[]> frames) {
		this.revision = revision;
		this.shape = featureOverlapShape;
		this.frames = frames;
	}
	
	public final int revision;
	public final int[] shape;
	public final ArrayList<float[]> frames;
}
