/*
 * Runs one of two cooperating loops over a shared AudioPlayer, chosen by kind: a producer that
 * decodes every source, mixes them, applies SoundFX effects and a metronome click and appends the
 * result to the player's RingBuffer, and a consumer that drains that RingBuffer into the
 * AudioTrack and tracks the playback head position. The two threads hand work to each other
 * through the BlockingFlag fields resumeSignal, writeSignal and stateLock, plus ringBuffer.lock
 * and its available counter. The producer blocks on resumeSignal when enough audio is buffered or
 * every source is finished, and the consumer releases it when the buffer runs low or a seek or
 * restart needs new data. The consumer blocks on writeSignal when the buffer is empty, and the
 * producer releases it once mixSize bytes are ready or playback has ended. Both loops run while
 * running is true, then close decoders, SoundFX and the AudioTrack.
 */
package app.audio2;

import app.core.TaskHelper;
import decoder.PcmDecoder;
import app.ui.listener.BaseActivityHolder;
import mix.MixUtils;
import pcm.AudioFileReader;
import segment.Segment;
import util.ByteUtils;

import android.media.AudioTrack;

import com.welnedor.soundfx.SoundFX;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

public final class MixThread extends Thread {

    /**
     * Selects the loop in run(): 0 runs decodeLoop and any other value runs the player loop; the
     * thread name is "MixPlayerThread" only for 1.
     */
    public final int kind;

    /**
     * Every buffer, flag and counter this thread reads or writes lives on this AudioPlayer, which
     * is how a decoder thread and a player thread built on the same instance exchange data.
     */
    public final AudioPlayer mixer;

    public MixThread(AudioPlayer audioPlayer, int kind) {
        super(kind == 1 ? "MixPlayerThread" : "MixDecoderThread");
        this.kind = kind;
        this.mixer = audioPlayer;
    }

    /**
     * Each pass does, in order: rebuild the source list if requested, perform a pending seek, read
     * one chunk from each source, mix, add effects and metronome, append to the ring buffer, then
     * block if the buffer is full enough; the order matters because a seek must clear old data
     * before new chunks are read.
     */
    private final void decodeLoop() {
        try {
            // A failure to set the priority is ignored and the loop runs at the inherited
            // priority.
            android.os.Process.setThreadPriority(2);
        } catch (Exception unused) {
        }
        // anchorFrames is the frame index of the next chunk this loop produces; the metronome uses
        // it as its timeline, so it starts at the current playback frame.
        this.mixer.anchorFrames = this.mixer.currentFrames;
        while (this.mixer.running.get()) {
            // A non-null segments field is a rebuild request; it is set to null below so each
            // request is handled once.
            if (this.mixer.segments != null) {
                // Segments of the readers being replaced are reset before the new reader list
                // overwrites sourceList.
                ArrayList oldSources = this.mixer.sourceList;
                if (oldSources != null) {
                    Iterator readers = oldSources.iterator();
                    while (readers.hasNext()) {
                        for (Segment segment : (ArrayList<Segment>) ((SegmentedAudioReader) readers.next()).segments) {
                            segment.reset();
                        }
                    }
                }
                ArrayList tracks = this.mixer.segments.tracks;
                this.mixer.segments.getClass();
                // prepareTracks returns a pair: primary becomes the new reader list and secondary
                // the names handed to the mixer.
                TaskHelper prepared = MixUtils.prepareTracks(tracks, 0, this.mixer.chunkSize, this.mixer.sampleRate, this.mixer.channelCount, this.mixer.bytesPerSample);
                this.mixer.sourceList = (ArrayList) prepared.primary;
                boolean namesChanged = this.mixer.mixer.setNames((ArrayList) prepared.secondary);
                boolean settingsChanged = this.mixer.mixer.setSettings(this.mixer.settings);
                // When the track names or mix settings changed, the mixer state and the limiter
                // are reset so state built for the old track set does not leak into the new one.
                if (namesChanged || settingsChanged) {
                    this.mixer.mixer.clear();
                    this.mixer.meterLimiter.reset();
                }
                this.mixer.anchorFrames = this.mixer.currentFrames;
                this.mixer.segments = null;
                // chunks is a [sources][chunkSize] byte matrix with one row per active source; it
                // is only reallocated when there are more sources than rows, never shrunk, e.g. 3
                // sources and chunkSize 4096 give three 4096-byte rows.
                byte[][] chunks = this.mixer.chunks;
                if (chunks == null) {
                    int size = this.mixer.sourceList.size();
                    int length = this.mixer.chunkSize;
                    int[] dimensions = new int[2];
                    dimensions[1] = length;
                    dimensions[0] = size;
                    this.mixer.chunks = (byte[][]) Array.newInstance(byte.class, dimensions);
                } else {
                    if (chunks.length < this.mixer.sourceList.size()) {
                        int size = this.mixer.sourceList.size();
                        int length = this.mixer.chunkSize;
                        int[] dimensions = new int[2];
                        dimensions[1] = length;
                        dimensions[0] = size;
                        this.mixer.chunks = (byte[][]) Array.newInstance(byte.class, dimensions);
                    }
                }
                // sampleBufferA holds, per filled row, the index of the source it came from, and
                // sampleBufferB the byte count in that row; both must be at least as long as the
                // source list.
                if (this.mixer.sampleBufferA.length < this.mixer.sourceList.size()) {
                    this.mixer.sampleBufferA = new int[this.mixer.sourceList.size()];
                }
                if (this.mixer.sampleBufferB.length < this.mixer.sourceList.size()) {
                    this.mixer.sampleBufferB = new int[this.mixer.sourceList.size()];
                }
            }
            // -1 means no seek is pending; the player loop copies pendingSeekMs here to request
            // one.
            if (this.mixer.seekTargetMs != -1L) {
                // Clearing the ring buffer and flushing the track drops audio mixed before the
                // seek so it is not played after it.
                this.mixer.ringBuffer.clear();
                AudioTrack audioTrack = this.mixer.trackWrapper.track;
                // A track that failed to initialize is not flushed.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.flush();
                }
                // An exception from one reader skips seeking the readers after it, but the seek
                // bookkeeping below still runs.
                try {
                    for (SegmentedAudioReader reader : (ArrayList<SegmentedAudioReader>) (ArrayList) this.mixer.sourceList) {
                        reader.seekTo(this.mixer.seekTargetMs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.mixer.offsetFrames = this.mixer.baseFrames;
                // Converts milliseconds to frames, e.g. a seek to 1500 ms at 44100 Hz gives 1.5 *
                // 44100 = 66150 frames.
                this.mixer.currentFrames = (long) (this.mixer.seekTargetMs / 1000.0f * this.mixer.sampleRate);
                this.mixer.anchorFrames = this.mixer.currentFrames;
                this.mixer.mixer.clear();
                this.mixer.meterLimiter.reset();
                // Tells the effects block below to flush SoundFX once, so its internal state from
                // before the seek is discarded.
                this.mixer.seekRequested = true;
                this.mixer.seekTargetMs = -1L;
                if (this.mixer.resumeAfterSeek) {
                    this.mixer.play();
                }
            }
            // anyActive becomes true for every source not in state 4, even one that gave no bytes
            // this pass; activeCount counts only sources that gave bytes, and maxBytes is the
            // largest chunk among them.
            ArrayList sources = this.mixer.sourceList;
            boolean anyActive;
            int activeCount;
            int maxBytes;
            if (sources != null) {
                anyActive = false;
                activeCount = 0;
                maxBytes = 0;
                int sourceIndex = 0;
                for (SegmentedAudioReader reader : (ArrayList<SegmentedAudioReader>) sources) {
                    MultiPurposeHolder output = reader.outputState;
                    // trạng thái 4: nguồn này không còn dữ liệu
                    if (output.size == 4) {
                        sourceIndex++;
                        continue;
                    }
                    // flip sets the limit to the current position and the position to 0, making
                    // the bytes already stored in the buffer readable before fillBuffer is called.
                    ByteBuffer readBuffer = (ByteBuffer) output.data;
                    ((Buffer) readBuffer).flip();
                    try {
                        reader.fillBuffer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int remaining = readBuffer.remaining();
                    if (remaining != 0) {
                        // A source with less than one chunk buffered gives all of it and its
                        // buffer is cleared; otherwise exactly chunkSize bytes are taken and
                        // compact moves the rest to the front, e.g. 10000 remaining and chunkSize
                        // 4096 leaves 5904 bytes for the next pass.
                        if (remaining < this.mixer.chunkSize) {
                            readBuffer.get(this.mixer.chunks[activeCount], 0, remaining);
                            ((Buffer) readBuffer).clear();
                            this.mixer.sampleBufferB[activeCount] = remaining;
                        } else {
                            int position = readBuffer.position();
                            readBuffer.get(this.mixer.chunks[activeCount], 0, this.mixer.chunkSize);
                            ((Buffer) readBuffer).position(position + this.mixer.chunkSize);
                            readBuffer.compact();
                            this.mixer.sampleBufferB[activeCount] = this.mixer.chunkSize;
                        }
                        int filled = this.mixer.sampleBufferB[activeCount];
                        if (filled > maxBytes) {
                            maxBytes = filled;
                        }
                        // Rows are packed by activeCount, so this maps each row back to its
                        // position in sourceList for the mixer.
                        this.mixer.sampleBufferA[activeCount] = sourceIndex;
                        activeCount++;
                    }
                    sourceIndex++;
                    anyActive = true;
                }
            } else {
                anyActive = false;
                activeCount = 0;
                maxBytes = 0;
            }
            // No source gave bytes: if some are still live they are only waiting for data, so the
            // loop parks about 2 ms and retries; Thread.interrupted clears the flag and
            // interrupt() sets it again so the interrupt is not lost.
            if (activeCount == 0) {
                if (anyActive) {
                    this.mixer.finishing.set(false);
                    LockSupport.parkNanos(2000000L);
                    if (Thread.interrupted()) {
                        interrupt();
                    }
                } else {
                    // Every source is finished: finishing lets the player post its end-of-playback
                    // task once the buffer drains, the writer is woken if it is waiting so it can
                    // drain the remaining bytes, and this thread then sleeps on resumeSignal.
                    this.mixer.finishing.set(true);
                    BlockingFlag resumeFlag = this.mixer.resumeSignal;
                    synchronized (resumeFlag) {
                        resumeFlag.blocked = true;
                    }
                    BlockingFlag writeFlag = this.mixer.writeSignal;
                    boolean writerWaiting;
                    synchronized (writeFlag) {
                        writerWaiting = writeFlag.waiting;
                    }
                    if (writerWaiting) {
                        this.mixer.writeSignal.release();
                    }
                    boolean blocked;
                    // blocked is re-read after waking the writer, so a release that happened in
                    // between makes this thread skip the wait instead of sleeping.
                    synchronized (resumeFlag) {
                        blocked = resumeFlag.blocked;
                    }
                    if (blocked) {
                        this.mixer.resumeSignal.await();
                    }
                }
            } else {
                this.mixer.mixer.process(activeCount, maxBytes, this.mixer.sampleBufferA, this.mixer.sampleBufferB, this.mixer.chunks);
                // A single source is copied straight into mixBuffer; several sources are summed
                // into scratch and the limiter writes the result into mixBuffer.
                if (activeCount == 1) {
                    System.arraycopy(this.mixer.chunks[0], 0, this.mixer.mixBuffer, 0, maxBytes);
                } else {
                    MixUtils.sumTracks(maxBytes, activeCount, this.mixer.scratch, this.mixer.sampleBufferB, this.mixer.chunks);
                    this.mixer.meterLimiter.limitPcm(this.mixer.scratch, this.mixer.mixBuffer, maxBytes);
                }
                byte[] mixed = this.mixer.mixBuffer;
                // The effects block runs once SoundFX exists or an event is queued; SoundFX is
                // created lazily here, and queued Consumer callbacks are applied to it on this
                // thread in queue order, all under monitor.
                if (this.mixer.soundFx != null || !this.mixer.pendingEvents.isEmpty()) {
                    synchronized (this.mixer.monitor) {
                        if (this.mixer.soundFx == null) {
                            this.mixer.soundFx = new SoundFX();
                            this.mixer.soundFx.setup(this.mixer.sampleRate);
                        }
                        while (true) {
                            Consumer consumer = (Consumer) this.mixer.pendingEvents.poll();
                            if (consumer == null) {
                                break;
                            }
                            consumer.accept(this.mixer.soundFx);
                        }
                        if (this.mixer.seekRequested) {
                            this.mixer.soundFx.flush();
                            this.mixer.seekRequested = false;
                        }
                        if (this.mixer.effectEnabled && maxBytes > 0 && this.mixer.bytesPerSample == 2) {
                            // Samples are maxBytes / 2 rounded down to an even number so stereo
                            // pairs stay whole, e.g. 4098 bytes give 2049, rounded to 2048; the
                            // float buffers only grow, and at most sampleCount processed samples
                            // are written back.
                            int sampleCount = (maxBytes / 2) & ~1;
                            if (sampleCount != 0) {
                                if (this.mixer.inputBuffer.length < sampleCount) {
                                    this.mixer.inputBuffer = new float[sampleCount];
                                    this.mixer.outputBuffer = new float[sampleCount];
                                }
                                AudioFileReader.bytesToFloats(sampleCount * 2, mixed, this.mixer.inputBuffer);
                                int processed = this.mixer.soundFx.process(this.mixer.inputBuffer, this.mixer.outputBuffer, 0, sampleCount);
                                if (processed > 0) {
                                    AudioFileReader.floatsToBytes(processed > sampleCount ? sampleCount : processed, mixed, this.mixer.outputBuffer);
                                }
                            }
                        }
                    }
                }
                // trộn tiếng metronome vào bộ đệm đã mix
                AudioPlayer player = this.mixer;
                // The metronome adds its click into mixBuffer after effects, so the click is not
                // changed by SoundFX.
                byte[] out = player.mixBuffer;
                long anchor = player.anchorFrames;
                if (player.metronomeEnabled && maxBytes > 0) {
                    int channels = player.channelCount;
                    if (channels > 0) {
                        int sampleBytes = player.bytesPerSample;
                        if (sampleBytes == 2 && player.tone1000Hz != null) {
                            int frameBytes = channels * sampleBytes;
                            if (frameBytes > 0) {
                                int frames = maxBytes / frameBytes;
                                if (frames != 0) {
                                    // Inputs are clamped: bpm, beatUnit and beatsPerBar to at
                                    // least 1, volume to 0..1, and a non-positive speed is treated
                                    // as 1.
                                    int bpm = Math.max(1, player.bpm);
                                    int beatUnit = Math.max(1, player.beatUnit);
                                    int beatsPerBar = Math.max(1, player.beatsPerBar);
                                    float volume = Math.max(0.0f, Math.min(1.0f, player.metronomeVolume));
                                    float speed = player.speed <= 0.0f ? 1.0f : player.speed;
                                    if (!(volume <= 0.0f)) {
                                        // Frames per beat are sampleRate * 240 / (bpm * beatUnit *
                                        // speed), e.g. 44100 Hz, 120 bpm, beatUnit 4 and speed 1
                                        // give 44100 * 240 / 480 = 22050 frames.
                                        long beatFrames = Math.max(1L, Math.round(player.sampleRate * 60.0 * 4.0 / ((double) bpm * beatUnit * speed)));
                                        long start = Math.max(0L, anchor);
                                        long end = frames + start;
                                        int toneLength = player.tone1000Hz.length;
                                        // The search starts one tone length before this chunk so a
                                        // click that began in the previous chunk and still sounds
                                        // is continued, and beat is rounded up to the next
                                        // multiple of beatFrames, e.g. start 30000 and tone length
                                        // 4410 give firstFrame 25590 and first beat 44100.
                                        long firstFrame = Math.max(0L, start - toneLength);
                                        long beat = firstFrame / beatFrames * beatFrames;
                                        if (beat < firstFrame) {
                                            beat += beatFrames;
                                        }
                                        for (; beat < end; beat += beatFrames) {
                                            // The beat that opens each bar uses tone1500Hz when it
                                            // exists; every other beat uses tone1000Hz.
                                            long beatIndex = beat / beatFrames;
                                            short[] tone = player.tone1500Hz;
                                            if (tone == null || beatIndex % beatsPerBar != 0L) {
                                                tone = player.tone1000Hz;
                                            }
                                            // A negative offset means the beat started before this
                                            // chunk, so the part already played is skipped, e.g.
                                            // beat 28000 with start 30000 gives toneOffset 2000
                                            // and offset 0.
                                            int offset = (int) (beat - start);
                                            int toneOffset;
                                            if (offset < 0) {
                                                toneOffset = -offset;
                                                offset = 0;
                                            } else {
                                                toneOffset = 0;
                                            }
                                            if (toneOffset < toneLength && tone != null && !(volume <= 0.0f) && offset >= 0) {
                                                // The click is cut at the end of the tone or the end
                                                // of this chunk, whichever comes first.
                                                int count = Math.min(tone.length - toneOffset, frames - offset);
                                                if (count > 0) {
                                                    // pan comes from pitchShift clamped to -1..1; a
                                                    // positive value lowers the left channel and a
                                                    // negative one the right, e.g. 0.25 gives left 0.75
                                                    // and right 1, and channels past the second get
                                                    // plain volume.
                                                    float pan = Math.max(-1.0f, Math.min(1.0f, player.pitchShift));
                                                    float leftGain = pan <= 0.0f ? 1.0f : 1.0f - pan;
                                                    float rightGain = pan >= 0.0f ? 1.0f : pan + 1.0f;
                                                    for (int frame = 0; frame < count; frame++) {
                                                        int frameStart = (offset + frame) * frameBytes;
                                                        for (int channel = 0; channel < player.channelCount; channel++) {
                                                            float gain = channel == 0 ? volume * leftGain : channel == 1 ? volume * rightGain : volume;
                                                            int delta = (int) (tone[toneOffset + frame] * gain);
                                                            if (delta != 0) {
                                                                int pos = player.bytesPerSample * channel + frameStart;
                                                                // The existing sample is read from its two bytes,
                                                                // the scaled tone is added and the sum is clamped to
                                                                // the 16-bit range so loud clicks saturate instead
                                                                // of wrapping around.
                                                                int value = ByteUtils.toShort(out[pos + 1], out[pos]) + delta;
                                                                if (value > 32767) {
                                                                    value = 32767;
                                                                } else if (value < -32768) {
                                                                    value = -32768;
                                                                }
                                                                ByteUtils.putShort((short) value, out, pos);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Under the ring lock: if the chunk fits before the end it is copied in one piece
                // and writePos wraps to 0 when it lands exactly on capacity; otherwise it is
                // split, e.g. capacity 16384, writePos 14336 and 4096 bytes put 2048 at the end,
                // 2048 at the front and leave writePos at 2048.
                RingBuffer ringBuffer = this.mixer.ringBuffer;
                byte[] data = this.mixer.mixBuffer;
                synchronized (ringBuffer.lock) {
                    int writePos = ringBuffer.writePos;
                    int space = ringBuffer.capacity - writePos;
                    if (space >= maxBytes) {
                        if (maxBytes >= 0) {
                            System.arraycopy(data, 0, ringBuffer.buffer, writePos, maxBytes);
                        }
                        ringBuffer.writePos += maxBytes;
                        if (ringBuffer.writePos == ringBuffer.capacity) {
                            ringBuffer.writePos = 0;
                        }
                    } else {
                        if (space >= 0) {
                            System.arraycopy(data, 0, ringBuffer.buffer, writePos, space);
                        }
                        ringBuffer.writePos = 0;
                        while (space < maxBytes) {
                            ringBuffer.buffer[ringBuffer.writePos++] = data[space];
                            space++;
                        }
                    }
                    // available is raised inside the lock, after the bytes are in place, so the
                    // reader never sees a count for bytes not yet copied.
                    ringBuffer.available.addAndGet(maxBytes);
                }
                // Advances the metronome timeline by the frames in this chunk, e.g. 4096 bytes /
                // (2 channels * 2 bytes) = 1024 frames.
                this.mixer.anchorFrames += (long) (maxBytes / (this.mixer.channelCount * this.mixer.bytesPerSample));
                int available = this.mixer.ringBuffer.available.get();
                // At least mixSize bytes buffered wakes the player; at bufferSize or more this
                // thread sleeps on resumeSignal until the player drains the buffer below mixSize.
                if (available >= this.mixer.mixSize) {
                    this.mixer.writeSignal.release();
                    if (available >= this.mixer.bufferSize) {
                        BlockingFlag resumeFlag = this.mixer.resumeSignal;
                        synchronized (resumeFlag) {
                            resumeFlag.blocked = true;
                        }
                        this.mixer.resumeSignal.await();
                    }
                }
            }
        }
        // After the loop, each segment decoder is closed and its key removed from decoderCache,
        // then any decoders still in the cache are closed; errors from close are ignored.
        ArrayList sources = this.mixer.sourceList;
        if (sources != null) {
            for (SegmentedAudioReader reader : (ArrayList<SegmentedAudioReader>) sources) {
                Iterator it = reader.segments.iterator();
                while (it.hasNext()) {
                    Segment segment = (Segment) it.next();
                    PcmDecoder segmentDecoder = segment.decoder;
                    if (segmentDecoder != null) {
                        try {
                            segmentDecoder.close();
                        } catch (Exception unused) {
                        }
                    }
                    reader.decoderCache.remove(segment.key());
                }
                for (String key : (Set<String>) reader.decoderCache.keySet()) {
                    PcmDecoder pcmDecoder = (PcmDecoder) reader.decoderCache.get(key);
                    if (pcmDecoder != null) {
                        try {
                            pcmDecoder.close();
                        } catch (IOException unused) {
                        }
                    }
                }
            }
        }
        // SoundFX is cleared and dropped under monitor, the same lock the effects block uses.
        synchronized (this.mixer.monitor) {
            SoundFX fx = this.mixer.soundFx;
            if (fx != null) {
                fx.clear();
                this.mixer.soundFx = null;
            }
        }
        // getClass on each element throws NullPointerException for a null entry before the list is
        // cleared.
        ArrayList targets = this.mixer.uiTargets;
        // kiểm tra null từng phần tử trước khi xóa danh sách
        for (BaseActivityHolder target : (ArrayList<BaseActivityHolder>) targets) {
            target.getClass();
        }
        targets.clear();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                decodeLoop();
                return;
            default:
                try {
                    // If the call fails, the current priority is kept.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                } catch (Exception unused) {
                }
                // Player loop: handle restart or seek requests, wait while the buffer is empty,
                // copy one chunk out, write it to the track, then update the playback position.
                while (this.mixer.running.get()) {
                    int headPosition = 0;
                    // A restart marks a playing output as stalled so isPlaying reports false,
                    // posts task 3, hands any pending seek to the decoder, wakes the decoder and
                    // then waits on stateLock until it is released.
                    if (this.mixer.needsRestart) {
                        this.mixer.needsRestart = false;
                        AudioOutput output = this.mixer.trackWrapper;
                        if (output.isPlaying()) {
                            output.stalled = true;
                        }
                        this.mixer.uiHandler.post(new PlaybackTask(this.mixer, 3));
                        BlockingFlag stateFlag = this.mixer.stateLock;
                        synchronized (stateFlag) {
                            stateFlag.blocked = true;
                        }
                        if (this.mixer.pendingSeekMs != -1L) {
                            this.mixer.seekTargetMs = this.mixer.pendingSeekMs;
                            this.mixer.pendingSeekMs = -1L;
                            this.mixer.ringBuffer.clear();
                            this.mixer.uiHandler.post(new PlaybackTask(this.mixer, 1));
                        }
                        this.mixer.resumeSignal.release();
                        boolean blocked;
                        synchronized (stateFlag) {
                            blocked = stateFlag.blocked;
                        }
                        if (blocked) {
                            this.mixer.stateLock.await();
                        }
                    } else {
                        // A seek without restart hands the target to the decoder, drops buffered
                        // audio and wakes the decoder so it performs the seek.
                        if (this.mixer.pendingSeekMs != -1L) {
                            this.mixer.seekTargetMs = this.mixer.pendingSeekMs;
                            this.mixer.pendingSeekMs = -1L;
                            this.mixer.ringBuffer.clear();
                            this.mixer.resumeSignal.release();
                        }
                    }
                    // An empty buffer after the decoder has finished posts task 2; in any case the
                    // loop waits on writeSignal until the decoder has buffered enough or reached
                    // the end.
                    if (this.mixer.ringBuffer.available.get() == 0) {
                        if (this.mixer.finishing.get()) {
                            this.mixer.uiHandler.post(new PlaybackTask(this.mixer, 2));
                        }
                        BlockingFlag writeFlag = this.mixer.writeSignal;
                        synchronized (writeFlag) {
                            writeFlag.blocked = true;
                        }
                        this.mixer.writeSignal.await();
                    }
                    RingBuffer ringBuffer = this.mixer.ringBuffer;
                    byte[] chunk = this.mixer.chunkBuffer;
                    int count;
                    // Bytes are copied out without moving readPos, split at the wrap point, e.g.
                    // capacity 16384, readPos 15360 and 2048 bytes copy 1024 from the end and 1024
                    // from the front.
                    synchronized (ringBuffer.lock) {
                        int available = ringBuffer.available.get();
                        count = Math.min(chunk.length, available);
                        int readPos = ringBuffer.readPos;
                        int tail = ringBuffer.capacity - readPos;
                        if (tail >= count) {
                            System.arraycopy(ringBuffer.buffer, readPos, chunk, 0, count);
                        } else {
                            System.arraycopy(ringBuffer.buffer, readPos, chunk, 0, tail);
                            System.arraycopy(ringBuffer.buffer, 0, chunk, tail, count - tail);
                        }
                    }
                    if (count != 0) {
                        AudioOutput output = this.mixer.trackWrapper;
                        byte[] data = this.mixer.chunkBuffer;
                        AudioTrack audioTrack = output.track;
                        // Writes only to an initialized track that is not stopped.
                        // WRITE_BLOCKING paces this loop.
                        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                            // readPos advances only by what the blocking write reports; a negative
                            // result counts the whole chunk as consumed so the same bytes are not
                            // retried, and the amount is capped by available, which a seek may
                            // have cleared during the write.
                            int written = audioTrack.write(data, 0, count, AudioTrack.WRITE_BLOCKING);
                            synchronized (ringBuffer.lock) {
                                int consumed = Math.min(written < 0 ? count : written, ringBuffer.available.get());
                                ringBuffer.readPos = (ringBuffer.readPos + consumed) % ringBuffer.capacity;
                                ringBuffer.available.addAndGet(-consumed);
                            }
                            int remaining = this.mixer.ringBuffer.available.get();
                            // Falling below mixSize wakes the decoder so it refills the buffer.
                            if (remaining < this.mixer.mixSize) {
                                this.mixer.resumeSignal.release();
                            }
                        }
                        // getPlaybackHeadPosition is read as an unsigned 32-bit count; if the
                        // total drops by more than 2^31 the counter has wrapped, so 2^32 is added
                        // to writtenFrames, e.g. previous 4294967000 and head 100 give 4294967396.
                        long previousFrames = this.mixer.baseFrames;
                        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                            headPosition = audioTrack.getPlaybackHeadPosition();
                        }
                        // vị trí đầu phát là số không dấu 32-bit, bù khi bị quay vòng
                        long position = headPosition & 0xffffffffL;
                        this.mixer.baseFrames = this.mixer.writtenFrames + position;
                        if (this.mixer.baseFrames < previousFrames && previousFrames - this.mixer.baseFrames > 2147483648L) {
                            this.mixer.writtenFrames += 4294967296L;
                            this.mixer.baseFrames = position + this.mixer.writtenFrames;
                        }
                        // Any change in the frame position sets stopped and posts task 1 to the UI
                        // handler.
                        if (this.mixer.baseFrames != previousFrames) {
                            this.mixer.stopped = true;
                            this.mixer.uiHandler.post(new PlaybackTask(this.mixer, 1));
                        }
                    }
                }
                // After the loop ends the track is released only if it initialized, and errors
                // from release are ignored.
                AudioTrack audioTrack = this.mixer.trackWrapper.track;
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    try {
                        audioTrack.release();
                    } catch (Exception unused) {
                    }
                }
                return;
        }
    }
}
