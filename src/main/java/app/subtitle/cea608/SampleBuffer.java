/*
 * Sample buffer pooled and queued by SubtitleDecoder, whose PriorityQueue relies on compareTo for
 * ordering.
 */
package app.subtitle.cea608;

public final class SampleBuffer extends Y0.f_2 implements Comparable {
    public long sequenceNumber;

    public SampleBuffer(int i) {
        super(i);
    }

    // Buffers with flag 4 sort last, then by time, then by queue order.
    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        SampleBuffer sampleBuffer = (SampleBuffer) obj;
        if (c(4) != sampleBuffer.c(4)) {
            return c(4) ? 1 : -1;
        }
        // Differences are reduced to their sign rather than cast to int, so large gaps cannot
        // wrap.
        long timeDiff = this.g - sampleBuffer.g;
        if (timeDiff != 0) {
            return timeDiff > 0 ? 1 : -1;
        }
        long sequenceDiff = this.sequenceNumber - sampleBuffer.sequenceNumber;
        if (sequenceDiff == 0) {
            return 0;
        }
        return sequenceDiff > 0 ? 1 : -1;
    }
}
