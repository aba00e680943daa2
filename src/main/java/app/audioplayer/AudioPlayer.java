/*
 * Plays a WAV file as separated channel stems. TrackLoader reads chunks and runs them through
 * separator, and enqueueFrames pushes one block of per-channel float arrays into queue. playChunk
 * takes one block per call, mixes the enabled channels with their volumes and writes the result to
 * the AudioTrack, either directly or through the resampler when speed is not 1. Control calls from
 * other threads work through shared atomic flags and the playLock and dataLock monitors: seekTo
 * stores pendingSeek for the loader's applyPendingSeek, start and seekTo wake waits on both locks,
 * and pause only sets a flag that playChunk acts on. Position is kept in frames and converted to
 * milliseconds on request, and UI callbacks run as PlayerTask objects posted to the main looper's
 * handler.
 */
package app.audioplayer;

import app.audio.encoder.WorkerThread;

import app.audio.format.AudioResampler;

import app.core2.AdNetworkTracker;

import app.log.LogSink;

import app.spectrum.SpectrumFrame;

import app.ui.listener.ComponentHolder;
import app.ui.listener.PreviewListener;

import app.wav.WavFileInfo;
import app.wav.WavSplitter;

import playback.PlaybackController;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioPlayer implements PlaybackControl {
    /**
     * Deque of blocks shared by the loader and the player; data is guarded by the effect monitor,
     * and threads waiting on the cache monitor are woken whenever blocks are removed.
     */
    public AdNetworkTracker queue;
    public int sampleRate;
    public ComponentHolder track;
    public WorkerThread waveformThread;
    public final WavSplitter wavFile = new WavSplitter();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final LogSink separator = new LogSink();
    public TrackLoader loaderThread = null;
    /**
     * Upper limit of slices per block in playChunk and samples per slice; both are set by
     * TrackLoader.
     */
    public int bufferCount;
    public int bufferSize;
    /**
     * Set by applyPendingSeek so the next playChunk flushes the track and then plays or pauses
     * according to playWhenReady.
     */
    public final AtomicBoolean seekRequested = new AtomicBoolean(false);
    /**
     * Set when playChunk finds the queue empty; the next block resumes playback unless pause was
     * called.
     */
    public final AtomicBoolean starving = new AtomicBoolean(false);
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Set by the loader when readChunk returns null; playChunk ends playback once the queue is
     * also empty.
     */
    public final AtomicBoolean endOfInput = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * playLock wakes playChunk out of its paused wait; dataLock wakes the loader out of awaitData.
     */
    public final Object playLock = new Object();
    public final Object dataLock = new Object();
    /**
     * Seek target in frames, or -1 when none; written by seekTo and consumed by applyPendingSeek
     * on the loader thread.
     */
    public long pendingSeek = -1;
    public PreviewListener stateListener = null;
    public PlaybackController primaryListener = null;
    public PlaybackController secondaryListener = null;
    /**
     * Position bookkeeping in frames: baseOffset is the last seek target, headPosition is the
     * track's last reported head, and accumulatedPos is the speed-scaled head movement folded in
     * at each speed change, up to lastMark.
     */
    public long baseOffset = 0;
    public boolean playWhenReady = false;
    public long headPosition = 0;
    public long accumulatedPos = 0;
    public long lastMark = 0;
    public float[] channelVolumes = null;
    public boolean[] channelEnabled = null;
    /**
     * speed applies to the audio already written; targetSpeed is the value setSpeed asked for, and
     * playChunk applies it at its next slice.
     */
    public volatile float speed = 1.0f;
    public volatile float targetSpeed = 1.0f;
    /**
     * Set by seekTo so playChunk flushes the resampler before it uses the next block.
     */
    public volatile boolean needsFlush = false;
    public AudioResampler resampler = null;
    /**
     * Scratch buffers reused across slices and grown only when too small.
     */
    public ByteBuffer outBuffer = null;
    public float[] floatBuffer = null;

    /**
     * Runs on the loader thread before each read: it moves the file to the pending frame and
     * resets the splitter's counters. The file offset is blockAlign bytes per frame past the
     * header, so blockAlign 4 and target 66150 give byte 264644. An IOException is only printed,
     * and the flags below are still set.
     */
    public static void applyPendingSeek(AudioPlayer player) {
        long target = player.pendingSeek;
        if (target != -1) {
            player.pendingSeek = -1L;
            WavSplitter wavSplitter = player.wavFile;
            try {
                WavFileInfo wavFileInfo = wavSplitter.wavFile;
                // sample data starts after the 44-byte WAV header
                wavFileInfo.file.seek(wavFileInfo.blockAlign * target + 44L);
                wavSplitter.position = (int) target;
                wavSplitter.remainingFrames = (int) (wavSplitter.wavFile.frameCount - target);
                wavSplitter.seeked = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Tells playChunk to flush and re-apply playWhenReady; clearing endOfInput keeps
            // playChunk from ending playback before the new data arrives.
            player.seekRequested.set(true);
            player.endOfInput.set(false);
        }
    }

    /**
     * Parks the loader after end of input until start or seekTo notifies dataLock. An interrupt
     * from release also ends the wait, after which the loader loop rechecks stopped.
     */
    public static void awaitData(AudioPlayer player) {
        synchronized (player.dataLock) {
            try {
                player.dataLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPrimaryListener(PlaybackController listener) {
        this.secondaryListener = listener;
    }

    @Override
    public void setChannelVolume(float volume, int channel) {
        if (channel >= 0 && channel < this.channelVolumes.length) {
            this.channelVolumes[channel] = volume;
        }
    }

    @Override
    public void setStateListener(PreviewListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setSecondaryListener(PlaybackController listener) {
        this.primaryListener = listener;
    }

    @Override
    public void setSpeed(float speed) {
        this.targetSpeed = speed;
    }

    @Override
    public void seekTo(long positionMs, boolean playWhenReady) {
        long frames = (long) ((positionMs / 1000.0f) * this.sampleRate);
        this.pendingSeek = frames;
        this.playWhenReady = playWhenReady;
        synchronized (this.playLock) {
            this.playLock.notifyAll();
        }
        synchronized (this.dataLock) {
            this.dataLock.notifyAll();
        }
        this.baseOffset = frames;
        this.headPosition = 0L;
        this.accumulatedPos = 0L;
        this.lastMark = 0L;
        AdNetworkTracker adNetworkTracker = this.queue;
        // The loader and the playback thread change the deque under effect too.
        synchronized (adNetworkTracker.effect) {
            ((ArrayDeque) adNetworkTracker.data).clear();
        }
        // Wakes threads waiting on the cache monitor now that the queue is empty.
        synchronized (adNetworkTracker.cache) {
            adNetworkTracker.cache.notifyAll();
        }
        this.needsFlush = true;
        ComponentHolder holder = this.track;
        if (holder.isPlaying()) {
            ((AudioTrack) holder.delegate).pause();
            ((AudioTrack) holder.delegate).flush();
        }
    }

    @Override
    public boolean setChannelEnabled(int channel, boolean enabled) {
        if (!enabled) {
            // the last enabled channel cannot be switched off
            boolean[] flags = this.channelEnabled;
            int count = 0;
            for (boolean flag : flags) {
                if (flag) {
                    count++;
                }
            }
            if (count == 1) {
                return false;
            }
        }
        if (channel >= 0 && channel < this.channelEnabled.length) {
            this.channelEnabled[channel] = enabled;
        }
        return true;
    }

    @Override
    public long getCurrentPosition() {
        long headDiff = (long) ((double) (this.headPosition - this.lastMark) * this.speed);
        return ((this.accumulatedPos + headDiff + this.baseOffset) * 1000) / this.sampleRate;
    }

    @Override
    public boolean isPlaying() {
        return this.track != null && this.track.isPlaying();
    }

    /**
     * Turns the separator's outputs into one block holding one float array per SpectrumFrame, each
     * sized height * width, which playChunk treats as one channel each. The block is added under
     * effect, which wakes a playChunk waiting there; waitForSlot is called both before and after
     * the add.
     */
    public void enqueueFrames(ArrayList frames) throws InterruptedException {
        float[][] block = new float[frames.size()][];
        for (int f = 0; f < frames.size(); f++) {
            SpectrumFrame spectrumFrame = (SpectrumFrame) frames.get(f);
            int width = spectrumFrame.width;
            int size = spectrumFrame.height * width;
            float[] pixels = new float[size];
            block[f] = pixels;
            float[][] mag = spectrumFrame.values;
            // interleave the first two values of each row
            if (width != mag.length) {
                // When width differs from the row count, the loop stops once size values are
                // filled.
                int p = 0;
                for (float[] row : mag) {
                    pixels[p] = row[0];
                    pixels[p + 1] = row[1];
                    p += 2;
                    if (size == p) {
                        break;
                    }
                }
            } else {
                int p = 0;
                for (float[] row : mag) {
                    pixels[p] = row[0];
                    pixels[p + 1] = row[1];
                    p += 2;
                }
            }
        }
        AdNetworkTracker queue = this.queue;
        queue.waitForSlot();
        synchronized (queue.effect) {
            ((ArrayDeque) queue.data).add(block);
            queue.effect.notifyAll();
        }
        queue.waitForSlot();
    }

    /**
     * Takes one block from the queue, blocking if it is empty, handles a pending seek or a
     * starvation restart, then writes the mix in up to bufferCount slices of bufferSize samples
     * each. A block of 10000 samples with bufferSize 4000 is written as 4000, 4000 and 2000, and
     * the loop stops at the zero-size slice. Returns without writing when the track is not
     * initialized or the block is null or empty.
     */
    public void playChunk() throws InterruptedException {
        if (((AudioTrack) this.track.delegate).getState() != AudioTrack.STATE_INITIALIZED) {
            return;
        }
        // An empty queue means playback outran the loader: the method marks starving so the next
        // block re-applies play or pause, and posts a kind-3 task to the main thread.
        if (((ArrayDeque) this.queue.data).isEmpty()) {
            this.starving.set(true);
            this.mainHandler.post(new PlayerTask(this, 3));
        }
        AdNetworkTracker adNetworkTracker = this.queue;
        Object polled;
        synchronized (adNetworkTracker.effect) {
            // A single wait: if the thread is woken with the queue still empty, poll returns null
            // and the check below returns.
            if (((ArrayDeque) adNetworkTracker.data).isEmpty()) {
                adNetworkTracker.effect.wait();
            }
            polled = ((ArrayDeque) adNetworkTracker.data).poll();
        }
        // Wakes threads waiting on the cache monitor after a block is taken.
        synchronized (adNetworkTracker.cache) {
            adNetworkTracker.cache.notifyAll();
        }
        float[][] chunk = (float[][]) polled;
        if (chunk == null || chunk.length == 0) {
            return;
        }
        if (this.needsFlush) {
            this.needsFlush = false;
            if (this.resampler != null) {
                this.resampler.flush();
            }
        }
        // First block after a seek: old audio is flushed from the track, a kind-1 task is posted,
        // and playback then plays or pauses as seekTo asked.
        if (this.seekRequested.get()) {
            this.seekRequested.set(false);
            this.starving.set(false);
            if (this.track != null && isPlaying()) {
                ((AudioTrack) this.track.delegate).pause();
                ((AudioTrack) this.track.delegate).flush();
            }
            this.mainHandler.post(new PlayerTask(this, 1));
            if (this.playWhenReady) {
                start();
            } else {
                pause();
            }
        } else if (this.starving.get()) {
            this.starving.set(false);
            this.playWhenReady = !this.paused.get();
            this.mainHandler.post(new PlayerTask(this, 1));
            if (this.playWhenReady) {
                start();
            } else {
                pause();
            }
        }
        int offset = 0;
        int remaining = chunk[0].length;
        for (int i = 0; i < this.bufferCount; i++) {
            int toWrite = Math.min(this.bufferSize, remaining);
            if (toWrite == 0) {
                break;
            }
            // Folds the head movement at the old speed into accumulatedPos before switching, so
            // only later movement is scaled by the new speed. The resampler is told the new speed
            // and flushed.
            if (this.targetSpeed != this.speed) {
                this.accumulatedPos += (long) ((double) (this.headPosition - this.lastMark) * this.speed);
                this.lastMark = this.headPosition;
                this.speed = this.targetSpeed;
                if (this.resampler != null) {
                    float newSpeed = this.speed;
                    if (this.resampler.speed != newSpeed) {
                        this.resampler.speed = newSpeed;
                        this.resampler.pendingRecreate = true;
                    }
                    this.resampler.flush();
                }
            }
            // Each output sample is the sum of every enabled channel times its volume; disabled
            // channels add nothing.
            float[] mixed = new float[toWrite];
            for (int x = 0; x < toWrite; x++) {
                mixed[x] = 0.0f;
                int ch = 0;
                for (float[] channelData : chunk) {
                    if (this.channelEnabled[ch]) {
                        mixed[x] = mixed[x] + (channelData[offset + x] * this.channelVolumes[ch]);
                    }
                    ch++;
                }
            }
            // While paused, the track is paused and this thread waits for start. If it wakes with
            // paused still set, as a notify from seekTo leaves it, the rest of this block is
            // dropped.
            if (this.paused.get()) {
                if (this.track != null && isPlaying()) {
                    ((AudioTrack) this.track.delegate).pause();
                }
                synchronized (this.playLock) {
                    if (this.paused.get()) {
                        this.playLock.wait();
                    }
                }
                if (this.paused.get()) {
                    break;
                }
            }
            // Resampling path: the mix is written as native-order 16-bit samples of two bytes
            // each, scaled by 32767 and clamped, so 1.2 becomes 39320 and is clamped to 32767.
            if (this.speed != 1.0f && this.resampler != null && this.resampler.isActive()) {
                // convert to 16-bit PCM for the resampler
                int byteSize = toWrite * 2;
                if (this.outBuffer == null || this.outBuffer.capacity() < byteSize) {
                    this.outBuffer = ByteBuffer.allocateDirect(byteSize).order(ByteOrder.nativeOrder());
                }
                this.outBuffer.clear();
                for (int x = 0; x < toWrite; x++) {
                    int clamped = (int) (mixed[x] * 32767.0f);
                    if (clamped > 32767) {
                        clamped = 32767;
                    } else if (clamped < -32768) {
                        clamped = -32768;
                    }
                    this.outBuffer.putShort((short) clamped);
                }
                this.outBuffer.flip();
                this.resampler.queueInput(this.outBuffer);
                drainResampler();
            } else if (((AudioTrack) this.track.delegate).getState() == AudioTrack.STATE_INITIALIZED && ((AudioTrack) this.track.delegate).getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                ((AudioTrack) this.track.delegate).write(mixed, 0, toWrite, AudioTrack.WRITE_BLOCKING);
            }
            remaining -= toWrite;
            offset += toWrite;
            // The track's head is read only while the track is initialized and not stopped;
            // otherwise 0 is used.
            this.headPosition = ((AudioTrack) this.track.delegate).getState() == AudioTrack.STATE_INITIALIZED && ((AudioTrack) this.track.delegate).getPlayState() != AudioTrack.PLAYSTATE_STOPPED ? ((AudioTrack) this.track.delegate).getPlaybackHeadPosition() : 0L;
            // Checked again after the write so that a pause arriving during the blocking write
            // takes effect before the next slice.
            if (this.paused.get()) {
                if (this.track != null && isPlaying()) {
                    ((AudioTrack) this.track.delegate).pause();
                }
                synchronized (this.playLock) {
                    if (this.paused.get()) {
                        this.playLock.wait();
                    }
                }
                if (this.paused.get()) {
                    break;
                }
            }
        }
        // End of track: once input has ended and no blocks remain, the resampler's tail is pushed
        // out, playback pauses, and a kind-2 task reports the end on the main thread.
        if (((ArrayDeque) this.queue.data).isEmpty() && this.endOfInput.get()) {
            if (this.speed != 1.0f && this.resampler != null && this.resampler.isActive()) {
                this.resampler.queueEndOfStream();
                drainResampler();
                this.resampler.flush();
            }
            pause();
            this.mainHandler.post(new PlayerTask(this, 2));
        }
    }

    /**
     * Moves every available resampler output to the track, converting each two-byte sample back to
     * float by dividing by 32767, until getOutput returns an empty buffer. floatBuffer grows to
     * the largest batch and is reused.
     */
    public void drainResampler() {
        while (true) {
            ByteBuffer out = this.resampler.getOutput();
            if (out.hasRemaining()) {
                int samples = out.remaining() / 2;
                if (this.floatBuffer == null || this.floatBuffer.length < samples) {
                    this.floatBuffer = new float[samples];
                }
                for (int i = 0; i < samples; i++) {
                    this.floatBuffer[i] = out.getShort() / 32767.0f;
                }
                if (((AudioTrack) this.track.delegate).getState() == AudioTrack.STATE_INITIALIZED && ((AudioTrack) this.track.delegate).getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    ((AudioTrack) this.track.delegate).write(this.floatBuffer, 0, samples, AudioTrack.WRITE_BLOCKING);
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void pause() {
        if (this.track == null) {
            return;
        }
        this.paused.set(true);
    }

    @Override
    public void release() {
        pause();
        if (this.track != null) {
            if (((AudioTrack) this.track.delegate).getState() == AudioTrack.STATE_INITIALIZED) {
                ((AudioTrack) this.track.delegate).stop();
            }
            this.stopped.set(true);
            this.waveformThread.interrupt();
            this.loaderThread.interrupt();
        }
        this.paused.set(false);
        this.stopped.set(true);
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void start() {
        if (this.track == null) {
            return;
        }
        if (((AudioTrack) this.track.delegate).getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                ((AudioTrack) this.track.delegate).play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.paused.set(false);
        synchronized (this.playLock) {
            this.playLock.notifyAll();
        }
        synchronized (this.dataLock) {
            this.dataLock.notifyAll();
        }
    }
}
