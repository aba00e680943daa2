/*
 * Manages one checkpoint file of float frames and its meta file inside a ChordCheckpointCache,
 * with writes held under the cache's lock. create writes a header of magic, version, revision,
 * capacity and block sizes. appendFrames then appends frames as raw big-endian floats. readFrames
 * takes the frame count from the meta file, checks the header against it and returns the frames.
 * frameWidth links these calls: create or readFrames sets it, and zero makes appendFrames do
 * nothing.
 */
package app.chord.transcription;

import app.splitter.CloseableUtils;
import arrays.ArrayUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class FrameCacheFile {
	public final void create(final int revision, final int capacity, final int[] shape) {
		synchronized (this.cache.lock) {
			try {
				// If the directory neither exists nor can be created, nothing is written and
				// frameWidth keeps its earlier value.
				if (!(this.cache.checkpointDir.exists() || this.cache.checkpointDir.mkdirs())) return;
				// Set before writing so the header and later appends share one width;
				// FeatureLayout.featureShape gives 100.
				this.frameWidth = ArrayUtils.sum(shape);
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(this.cache.ckptFile(this.fileName), false)));
				try {
					out.writeInt(1128483633); // checkpoint file magic
					out.writeInt(1); // checkpoint file version
					out.writeInt(revision);
					out.writeInt(capacity);
					out.writeInt(shape.length);
					for (int dim : shape) out.writeInt(dim);
				} catch (Throwable t) {
					CloseableUtils.closeFinally(out, t);
					throw t;
				}
				CloseableUtils.closeFinally(out, (Throwable)null);
				this.cache.writeMeta(this.fileName, 0);
				this.cache.trimToSize(java.util.Collections.singleton(this.fileName));
			} catch (Throwable e) { // cache write failures are ignored
				// Any failure, including in writeMeta or trimToSize, only leaves appends disabled.
				this.frameWidth = 0;
			}
		}
	}
	
	/**
	 * Writes each frame's first frameWidth values as one buffered append, then syncs. A frame
	 * shorter than frameWidth throws inside the try and ends in file removal. The meta is
	 * rewritten only after the bytes are written.
	 */
	public final void appendFrames(final int revision, final ArrayList<float[]> frames) {
		synchronized (this.cache.lock) {
			if (this.frameWidth <= 0) return;
			// An empty batch opens no data file and only rewrites the meta.
			if (frames.isEmpty()) {
				try {
					this.cache.writeMeta(this.fileName, revision);
				} catch (Throwable t) { // a failed meta write is ignored
				}
				return;
			}
			boolean wrote = false;
			try {
				ByteBuffer buffer = ByteBuffer.allocate(frames.size() * this.frameWidth * Float.BYTES);
				for (float[] frame : frames) {
					for (int i = 0; i < this.frameWidth; i++)
						buffer.putFloat(frame[i]);
				}
				FileOutputStream fileOut = new FileOutputStream(this.cache.ckptFile(this.fileName), true);
				try {
					fileOut.write(buffer.array());
					fileOut.flush();
					try {
						fileOut.getFD().sync();
					} catch (Throwable t) { // fsync is best-effort
					}
				} catch (Throwable t) {
					CloseableUtils.closeFinally(fileOut, t);
					throw t;
				}
				CloseableUtils.closeFinally(fileOut, (Throwable)null);
				wrote = true;
			} catch (Throwable t) { // a failed write drops the cache files below
			}
			if (wrote) {
				try {
					this.cache.writeMeta(this.fileName, revision);
				} catch (Throwable t) { // a failed meta write is ignored
				}
			} else {
				// After removal, appends stay dropped until create or readFrames sets a width
				// again.
				this.cache.removeFiles(this.fileName);
				this.frameWidth = 0;
			}
			return;
		}
	}
	
	/**
	 * Returns null on wrong magic or version, a non-positive count, a capacity other than the one
	 * requested, or more frames than capacity. It also returns null for a shape length outside 1
	 * to 16, a non-positive width, or a file too short for the frames. Read errors propagate as
	 * IOException.
	 */
	public final CacheSnapshot readFrames(final File ckptFile, final File metaFile, final int capacity) throws IOException {
		int totalFrames;
		
		DataInputStream metaIn = new DataInputStream(new BufferedInputStream(new FileInputStream(metaFile)));
		Throwable metaFailure = null;
		try {
			if (metaIn.readInt() != 1129008433) return null; // meta file magic
			if (metaIn.readInt() != 1) return null; // meta file version
			totalFrames = metaIn.readInt();
		} catch (Throwable t) {
			metaFailure = t;
			throw t;
		} finally {
			CloseableUtils.closeFinally(metaIn, metaFailure);
		}
		if (totalFrames <= 0) return null;
		
		RandomAccessFile raf = new RandomAccessFile(ckptFile, "rw");
		Throwable ckptFailure = null;
		try {
			if (raf.readInt() != 1128483633) return null; // checkpoint file magic
			if (raf.readInt() != 1) return null; // checkpoint file version
			int revision = raf.readInt();
			int fileCapacity = raf.readInt();
			if (fileCapacity != capacity) return null;
			if (totalFrames > fileCapacity) return null;
			int shapeLength = raf.readInt();
			if (shapeLength <= 0 || shapeLength > 16) return null;
			int[] shape = new int[shapeLength];
			for (int s = 0; s < shapeLength; s++) shape[s] = raf.readInt();
			int dataWidth = ArrayUtils.sum(shape);
			if (dataWidth <= 0) return null;
			long headerSize = raf.getFilePointer();
			// Example: FeatureLayout.featureShape gives a header of 5 + 6 ints = 44 bytes and a
			// width of 100. So 10 frames need 44 + 10 × 100 × 4 = 4044 bytes. The long cast keeps
			// the product from overflowing int.
			long expected = headerSize + totalFrames * (long)dataWidth * Float.BYTES;
			if (raf.length() < expected) return null;
			// drop a partially written tail
			if (raf.length() > expected) raf.setLength(expected);
			raf.seek(headerSize);
			byte[] raw = new byte[(int)((long)totalFrames * dataWidth * Float.BYTES)];
			raf.readFully(raw);
			ByteBuffer buffer = ByteBuffer.wrap(raw);
			ArrayList<float[]> frames = new ArrayList(totalFrames);
			for (int i = 0; i < totalFrames; i++) {
				float[] frame = new float[dataWidth];
				for (int j = 0; j < dataWidth; j++)
					frame[j] = buffer.getFloat();
				frames.add(frame);
			}
			// Adopts the stored width so later appends extend the file in the same layout.
			this.frameWidth = dataWidth;
			return new CacheSnapshot(revision, shape, frames);
		} catch (Throwable t) {
			ckptFailure = t;
			throw t;
		} finally {
			CloseableUtils.closeFinally(raf, ckptFailure);
		}
	}
	
	public final void delete() {
		synchronized (this.cache.lock) {
			this.cache.removeFiles(this.fileName);
		}
	}
	
	public FrameCacheFile(final ChordCheckpointCache cache, final String fileName) {
		this.cache = cache;
		this.fileName = fileName;
		this.frameWidth = 0;
	}
	
	public final ChordCheckpointCache cache;
	public final String fileName;
	/**
	 * Zero or less means appendFrames writes nothing.
	 */
	public int frameWidth;
}
