/*
 * Plays an ordered list of segments as one continuous PCM stream. openSegment makes a segment
 * current and gives it a decoder. Decoders are shared by path through decoderCache, and a
 * ToneDecoder is used for an empty path. It then applies the segment's range and restarts it.
 * fillBuffer tops up the ByteBuffer held in outputState from the current segment and moves on when
 * a segment ends; seekTo maps an absolute position to a segment and an offset. segments and
 * totalDuration must be set, and a segment opened, before fillBuffer is called.
 */
package app.audio2;

import android.text.TextUtils;

import com.dorvirix.spleeter.audio.WavFileException;

import decoder.AudioChunk;
import decoder.FileDecoder;
import decoder.PcmDecoder;
import decoder.ToneDecoder;
import segment.Segment;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public final class SegmentedAudioReader
{
    public final int sampleRate;
    public final int channelCount;
    public final int bitsPerSample;
    public final int bufferFrames;
    public final HashMap decoderCache;
    /**
     * data holds the shared ByteBuffer; size acts as a state code, 0 after construction or a seek
     * and 4 at end of stream.
     */
    public final MultiPurposeHolder outputState;

    /**
     * Starting at -1 keeps the first openSegment(0) from being treated as a reopen.
     */
    public int currentIndex = -1;
    public ArrayList segments;
    public Segment currentSegment;
    public long totalDuration;

    public void fillBuffer() throws WavFileException, IOException
    {
        // 1. 计算需要补充的数据量
        int remaining = ((ByteBuffer)outputState.data).remaining();
        // The target is bufferFrames, compared with the count of unread bytes.
        int requiredSize = bufferFrames - remaining;
        while(requiredSize > 0)
        {
            // 2. 从当前分段读取PCM数据
            AudioChunk audioData = currentSegment.read();
            // 3. 将数据合并到输出缓冲区
            System.arraycopy(audioData.buffer.array(),
                    0,
                    ((ByteBuffer)outputState.data).array(),
                    remaining,
                    audioData.buffer.remaining());

            ((Buffer) (ByteBuffer) outputState.data).position( 0 );
            ((Buffer) (ByteBuffer) outputState.data).limit( remaining + audioData.buffer.remaining() );

            // For example, 100 unread bytes plus a 400-byte chunk give limit 500, so remaining
            // becomes 500.
            remaining = ((ByteBuffer)outputState.data).remaining();
            requiredSize = bufferFrames - remaining;
            // 4. 检查当前分段是否结束
            if (audioData.state == 3)
            {
                // 5. 切换到下一个分段
                if (currentIndex == segments.size() - 1) {
                    // End of the last segment: size 4 marks the end of the stream, and the loop
                    // stops even if the buffer is short.
                    outputState.size = 4;
                    break;
                }
                // Opening the next segment restarts it, so the next pass reads its first chunk.
                openSegment(currentIndex + 1);
            }
        }
    }

    public SegmentedAudioReader(int sampleRate, int channelCount, int bitsPerSample, int bufferFrames)
    {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.bufferFrames = bufferFrames;
        decoderCache = new HashMap();
        outputState = new MultiPurposeHolder( 5, false );
        outputState.size = 0;
        return;
    }

    public void seekTo( long seek ) throws WavFileException, IOException
    {
        long seekPosition = 0;
        // A seek at or beyond totalDuration does not move; it only marks the end of the stream.
        if ( seek < totalDuration )
        {
            seekPosition = seek;
            outputState.size = 0;
            if ( outputState.data != null ) {
                ((Buffer) (ByteBuffer) outputState.data).clear();
            }

            for ( int index = 0; index < segments.size(); ++index )
            {
                Segment currSeg = (Segment) segments.get( index );
                long segDuration = currSeg.getDuration();
                // With durations 1000 and 2000 and a seek to 1500, the first segment is skipped,
                // leaving 500, and the second is opened at offset 500.
                if ( seekPosition >= segDuration )
                {
                    seekPosition -= segDuration;
                    continue;
                }
                // openSegment restarts the segment first, so the seek applies within its freshly
                // set range.
                openSegment( index );
                currSeg.seekTo( seekPosition );
                break;
            }
        }
        else
        {
            outputState.size = 4;
        }
    }

    public void openSegment( int index ) throws WavFileException, IOException
    {

        PcmDecoder decoder;
        int bufferByteSize;

        // Reopening the current index only restarts it, keeping its decoder and range.
        if ( currentIndex == index )
        {
            if ( currentSegment != null )
            {
                currentSegment.restart();
                return;
            }
            return;
        }
        currentIndex = index;
        currentSegment = (Segment) segments.get( currentIndex );

        if(currentSegment.decoder == null) {

            String file = currentSegment.getPath();
            // Segments with the same path, including an empty one, share one decoder.
            decoder = (PcmDecoder) decoderCache.get( file );
            if ( decoder == null )
            {
                if ( TextUtils.isEmpty( file ) )
                {
                    decoder = new ToneDecoder( sampleRate, channelCount, bitsPerSample );
                }
                else
                {
                    decoder = new FileDecoder( file );
                }

                decoder.prepare( bufferFrames );
                // The output buffer, 16 bytes per frame, is allocated only on the first open and
                // reused afterwards.
                bufferByteSize = bufferFrames * 16;
                if ( outputState.data == null )
                {
                    outputState.data = ByteBuffer.allocate( bufferByteSize );
                }
                decoderCache.put( file, decoder );
            }
            currentSegment.setDecoder( decoder );
        } else {
            decoder = currentSegment.decoder;

            bufferByteSize = bufferFrames * 16;
            if (outputState.data == null) {
                outputState.data = ByteBuffer.allocate(bufferByteSize);
            }
        }

        // The range is set on every open because the decoder may be shared with other segments.
        decoder.setRange( currentSegment.start, currentSegment.end );
        currentSegment.restart();
    }
}
