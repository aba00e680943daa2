/*
 * Pools ten sample buffers and two output buffers, and orders submitted samples with
 * SampleBuffer.compareTo before turning them into outputs. A caller borrows a sample with d(),
 * fills it and returns it through e(), which stamps a sequence number or recycles the sample when
 * g is below minimumTimeUs. c() drains queued samples whose g has reached positionUs, passing each
 * to the subclass's decodeSample and, once hasOutput() is true, wrapping decode()'s result in a
 * free output. currentSample holds the one sample lent between d() and e(), so those calls must
 * alternate.
 */
package app.subtitle.cea608;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

public abstract class SubtitleDecoder implements Y0.e_2 {
    public SampleBuffer currentSample;
    public long positionUs;
    public long queueSequence;
    public final ArrayDeque freeSamples = new ArrayDeque();
    public final ArrayDeque freeOutputs = new ArrayDeque();
    public final PriorityQueue queuedSamples = new PriorityQueue();
    public long minimumTimeUs;

    public SubtitleDecoder() {
        for (int i = 0; i < 10; i++) {
            this.freeSamples.add(new SampleBuffer(1));
        }
        for (int i = 0; i < 2; i++) {
            // Each pooled output carries a kind-0 CallbackAdapter wrapping this decoder in its
            // field h.
            CallbackAdapter owner = new CallbackAdapter(this, 0);
            Y0.c_2 output = new Y0.c_2();
            output.h = owner;
            this.freeOutputs.add(output);
        }
        // This sentinel, also tested in e(), turns off the minimum-time filter.
        this.minimumTimeUs = -9223372036854775807L;
    }

    @Override // Y0.e_2
    public final void a(long minimumTimeUs) {
        this.minimumTimeUs = minimumTimeUs;
    }

    @Override // Y0.e_2
    public final void b(long positionUs) {
        this.positionUs = positionUs;
    }

    public abstract L1.h_2 decode();

    public abstract void decodeSample(SampleBuffer sampleBuffer);

    // Takes queued samples due at the current position until one yields an output buffer.
    @Override // Y0.e_2
    public Y0.c_2 c() {
        // Without a free output nothing is dequeued, so due samples stay queued for a later call.
        if (this.freeOutputs.isEmpty()) {
            return null;
        }
        while (!this.queuedSamples.isEmpty()) {
            // The loop stops at the first sample ordered after positionUs, leaving it and
            // everything behind it queued.
            if (((SampleBuffer) this.queuedSamples.peek()).g > this.positionUs) {
                break;
            }
            SampleBuffer sampleBuffer = (SampleBuffer) this.queuedSamples.poll();
            // A flag-4 sample yields an output with bit 4 set and no subtitle, without calling
            // decodeSample.
            if (sampleBuffer.c(4)) {
                Y0.c_2 output = (Y0.c_2) this.freeOutputs.pollFirst();
                output.b |= 4;
                sampleBuffer.l();
                this.freeSamples.add(sampleBuffer);
                return output;
            }
            decodeSample(sampleBuffer);
            if (hasOutput()) {
                L1.h_2 subtitle = decode();
                Y0.c_2 output = (Y0.c_2) this.freeOutputs.pollFirst();
                // The output copies the sample's g into both c and f.
                long timeUs = sampleBuffer.g;
                output.c = timeUs;
                output.e = subtitle;
                output.f = timeUs;
                sampleBuffer.l();
                this.freeSamples.add(sampleBuffer);
                return output;
            }
            // A sample that leaves hasOutput() false is recycled, and the loop moves on to the
            // next due sample.
            sampleBuffer.l();
            this.freeSamples.add(sampleBuffer);
        }
        return null;
    }

    @Override // Y0.e_2
    public final Object d() {
        j0.b_2.i(this.currentSample == null);
        // Returns null while all ten samples are queued or lent out; they return to the pool only
        // through c(), e() or flush().
        if (this.freeSamples.isEmpty()) {
            return null;
        }
        SampleBuffer sampleBuffer = (SampleBuffer) this.freeSamples.pollFirst();
        this.currentSample = sampleBuffer;
        return sampleBuffer;
    }

    public abstract boolean hasOutput();

    @Override // Y0.e_2
    public void flush() {
        // minimumTimeUs is kept, and outputs already returned by c() are not reclaimed here.
        this.queueSequence = 0L;
        this.positionUs = 0L;
        while (!this.queuedSamples.isEmpty()) {
            SampleBuffer sampleBuffer = (SampleBuffer) this.queuedSamples.poll();
            sampleBuffer.l();
            this.freeSamples.add(sampleBuffer);
        }
        SampleBuffer current = this.currentSample;
        if (current != null) {
            current.l();
            this.freeSamples.add(current);
            this.currentSample = null;
        }
    }

    // Samples earlier than the minimum time are recycled instead of queued.
    @Override // Y0.e_2
    public final void e(Y0.f_2 inputBuffer) {
        j0.b_2.d(inputBuffer == this.currentSample);
        SampleBuffer sampleBuffer = (SampleBuffer) inputBuffer;
        long startTimeUs = this.minimumTimeUs;
        // With minimumTimeUs 1000, a sample with g 999 is recycled and one with g 1000 is queued.
        if (startTimeUs == -9223372036854775807L || sampleBuffer.g >= startTimeUs) {
            long sequence = this.queueSequence;
            // Sequence numbers rise per queued sample, so samples with equal g leave c() in the
            // order e() received them.
            this.queueSequence = 1 + sequence;
            sampleBuffer.sequenceNumber = sequence;
            this.queuedSamples.add(sampleBuffer);
        } else {
            sampleBuffer.l();
            this.freeSamples.add(sampleBuffer);
        }
        // Cleared on both paths so d() can lend the next sample.
        this.currentSample = null;
    }

    @Override // Y0.e_2
    public void release() {
    }
}
