/*
 * Applies separate gains to the left and right 16-bit samples of interleaved frames, clamping each
 * result to the short range. The gain fields take effect only when flush folds them into leftScale
 * and rightScale, and isActive reports whether either scale differs from 1. reset must run before
 * queueInput, because it installs the EMPTY_BUFFER whose capacity queueInput reads. Samples are
 * written at the same indices they were read from, and the input's position is not moved.
 */
package audio.processing;

import audio.util.AppSdkCore;

import crop.CropThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class StereoVolumeProcessor implements AudioProcessor {
  public float gainDb;
  public float leftGain;
  public float rightGain;

  public int frameSize;
  public float leftScale;
  public float rightScale;
  public ByteBuffer outputBuffer;

  @Override
  public AudioFormat2 configure(AudioFormat2 inputAudioFormat) {
    // Stride between frame starts in queueInput, e.g. 2 × 2 = 4 bytes.
    frameSize = inputAudioFormat.channelCount * inputAudioFormat.bytesPerFrame;
    return new AudioFormat2(inputAudioFormat);
  }

  @Override
  public boolean isActive() {
    return leftScale != 1.0F || rightScale != 1.0F;
  }

  @Override
  public void flush() {
    float scale = (float) Math.pow(10D, gainDb / 20D); // Convert gain in dB to a linear scale factor.
    // Example: gainDb 6 gives a scale of about 1.995, so leftGain 0.5 yields a leftScale near 1.0.
    leftScale = scale * leftGain;
    rightScale = scale * rightGain;
  }

  @Override
  public void queueInput(ByteBuffer buffer, CropThread window) {
    int position = buffer.position();
    int limit = buffer.limit();
    int size = limit - position;
    int bufferCapacity = buffer.capacity();

    // Process the incoming data and place the resulting samples in the outgoing ByteBuffer.
    if (outputBuffer.capacity() < bufferCapacity) { // allocate capacity of buffer
      // The output is sized to the input's whole capacity rather than its remaining bytes, so each
      // sample can be written at the same absolute index it was read from.
      outputBuffer = ByteBuffer.allocate(bufferCapacity);
    } else {
      ((Buffer) outputBuffer).clear();
    }

    // array() needs accessible, writable array-backed buffers; a direct or read-only input throws
    // here.
    byte[] src = buffer.array();
    byte[] dst = outputBuffer.array();

    // When one scale is exactly 1, that channel's two bytes are copied instead of recomputed; left
    // is at frame bytes 0-1 and right at 2-3.
    if (leftScale == 1.0F) { // Scale on right channel
      int offsetInputRight = position + 2;
      while (position < limit) {
	dst[position] = src[position];
	dst[position+1] = src[position+1];
        float sampleR = AppSdkCore.toShort(src[offsetInputRight+1], src[offsetInputRight]);
        float modifiedSampleR = sampleR * rightScale;
        // Clamps before narrowing: 20000 × 2.0 = 40000 becomes 32767, and in-range values truncate
        // toward zero, so 250.7 becomes 250.
        short resampledR = modifiedSampleR > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleR < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleR;
        AppSdkCore.putShort(resampledR, dst, offsetInputRight);
	offsetInputRight += frameSize;
        position += frameSize;
      }
    } else if (rightScale == 1.0F) { // Scale on left channel
      int offsetInputRight = position + 2;
      while (position < limit) {
        float sampleL = AppSdkCore.toShort(src[position+1], src[position]);
        float modifiedSampleL = sampleL * leftScale;
        short resampledL = modifiedSampleL > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleL < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleL;
        AppSdkCore.putShort(resampledL, dst, position);
	dst[offsetInputRight] = src[offsetInputRight];
	dst[offsetInputRight+1] = src[offsetInputRight+1];
	offsetInputRight += frameSize;
        position += frameSize;
      }
    } else { // Scale both channels
      int offsetInputRight = position + 2;
      while (position < limit) {
        float sampleL = AppSdkCore.toShort(src[position+1], src[position]);
        float modifiedSampleL = sampleL * leftScale;
        short resampledL = modifiedSampleL > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleL < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleL;
        AppSdkCore.putShort(resampledL, dst, position);
        float sampleR = AppSdkCore.toShort(src[offsetInputRight+1], src[offsetInputRight]);
        float modifiedSampleR = sampleR * rightScale;
        short resampledR = modifiedSampleR > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleR < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleR;
        AppSdkCore.putShort(resampledR, dst, offsetInputRight);
	offsetInputRight += frameSize;
        position += frameSize;
      }
    }
    ((Buffer) outputBuffer).position(limit - size);
    ((Buffer) outputBuffer).limit(limit);
  }

  @Override
  public void queueEndOfStream() {
    // Do nothing.
  }

  @Override
  public ByteBuffer getOutput() {
    return outputBuffer;
  }

  @Override
  public void reset() {
    // The scales are set to 1 directly, so the processor is inactive without needing a flush.
    frameSize = 2;
    leftGain = 1.0F;
    rightGain = 1.0F;
    gainDb = 0.0F;
    leftScale = 1.0F;
    rightScale = 1.0F;
    outputBuffer = EMPTY_BUFFER;
  }
}
