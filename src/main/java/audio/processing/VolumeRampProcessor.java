/*
 * Scales 16-bit stereo samples up over the first rampBytes of a CropThread window and down over
 * its last remainingRampBytes, using the window's start and end to place the current buffer.
 * queueInput copies the input into workBuffer, rewrites the ramped frames there and exposes it
 * through getOutput. When no fade is due yet, it passes the input through instead. reset must
 * precede queueInput so that workBuffer is non-null.
 */
package audio.processing;

import audio.util.AppSdkCore;

import crop.CropThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An {@link AudioProcessor} that ramps the volume of 16-bit stereo samples up at the start and down
 * at the end of a range.
 */
public final class VolumeRampProcessor implements AudioProcessor {
  public int rampBytes;
  public int remainingRampBytes;
  public int frameSize;
  public int sampleRate;
  public ByteBuffer outputBuffer;
  public ByteBuffer workBuffer;

  @Override
  public AudioFormat2 configure(AudioFormat2 inputAudioFormat) {
    sampleRate = inputAudioFormat.sampleRate;
    frameSize = inputAudioFormat.channelCount * inputAudioFormat.bytesPerFrame;

    return new AudioFormat2(inputAudioFormat);
  }

  @Override
  public boolean isActive() {
    return rampBytes != 0 || remainingRampBytes != 0;
  }

  @Override
  public void flush() {
    // sampleRate * 0F is 0 for any int rate, so flush sets both ramp lengths to 0 and isActive
    // then returns false.
    rampBytes = remainingRampBytes = (int) (sampleRate * 0F) * frameSize;
  }

  @Override
  public void queueInput(ByteBuffer buffer, CropThread window) {
    int bytesRemaining = buffer.remaining();
    int totalBufferLength = window.end - window.start;
    // Bytes of the window handled before this buffer, e.g. a window from 0 to 1000 with 600 bytes
    // remaining gives 400.
    int bytesConsumed = totalBufferLength - bytesRemaining;
    int bytesToRamp = 0;
    int bytesToFade = 0;
    // For example, with a window from 0 to 1000, rampBytes and remainingRampBytes of 200 and 1000
    // bytes remaining, the middle branch runs. It gives bytesToRamp 200 and rampEnd 800, so
    // bytesToFade is min(200, 1000) = 200.
    if (bytesConsumed > rampBytes) {
      final int rampEnd = window.end - remainingRampBytes;
      if (totalBufferLength < rampEnd) {
        // The input buffer itself becomes the output, and workBuffer is left untouched.
        outputBuffer = buffer;
        return;
      }
      bytesToFade = Math.min(totalBufferLength - rampEnd, bytesRemaining);
    } else if (totalBufferLength > rampBytes) {
      bytesToRamp = rampBytes - bytesConsumed;
      final int rampEnd = window.end - remainingRampBytes;
      if (totalBufferLength > rampEnd) {
        bytesToFade = Math.min(totalBufferLength - rampEnd, bytesRemaining);
      }
    } else {
      bytesToRamp = bytesRemaining;
    }

    int bufferCapacity = buffer.capacity();
    if (workBuffer.capacity() < bufferCapacity) { // allocate capacity of buffer
      workBuffer = ByteBuffer.allocate(bufferCapacity);
    } else {
      ((Buffer) workBuffer).clear();
    }
    // put copies the remaining bytes to the start of workBuffer and advances the input's position
    // to its limit. The next two lines restore limit and position so the loops can index the
    // input's array.
    int position = buffer.position();
    workBuffer.put(buffer);
    ((Buffer) buffer).limit(buffer.position());
    ((Buffer) buffer).position(position);

    // Runs only for more than one 4-byte frame. The factor grows linearly, e.g. rampBytes 200,
    // bytesConsumed 0 and pos 100 give 0.5, turning a sample of 1000 into 500.
    if (bytesToRamp > 4) { // volume increase
      byte[] src = buffer.array();
      byte[] dst = workBuffer.array();

      int pos = buffer.position();
      while (pos < bytesToRamp) {
        int posR = pos+2;
        int posRL = pos+3;
        float volumeFactorY = 0F + (1F * ((float) (bytesConsumed + pos) / rampBytes));
        float sampleL = AppSdkCore.toShort(src[pos+1], src[pos]);
        float modifiedSampleL = sampleL * volumeFactorY;
        short resampledL = modifiedSampleL > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleL < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleL;
        AppSdkCore.putShort(resampledL, dst, pos);
        float sampleR = AppSdkCore.toShort(src[posRL], src[posR]);
        float modifiedSampleR = sampleR * volumeFactorY;
        short resampledR = modifiedSampleR > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleR < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleR;
	AppSdkCore.putShort(resampledR, dst, posR);
        pos += 4;
      }
    }

    if (bytesToFade > 4) { // volume decrease
      final int rampDownEnd = window.end;

      byte[] src = buffer.array();
      byte[] dst = workBuffer.array();

      int pos = buffer.limit();
      // e.g. 203 fade bytes become 200, so the loop covers the last 50 frames before the input's
      // limit.
      final int remainder = bytesToFade % 4;
      if (remainder != 0) { 
        bytesToFade -= remainder; // Align to whole 4-byte frames.
      }
      final int rampDownStart = totalBufferLength - bytesToFade;
      int pos2 = pos - bytesToFade;
      while (pos2 < pos) {
        int posR = pos2+2;
        int posRL = pos2+3;
        float volumeFactorY = 0F + (1F * ((float) (rampDownEnd - rampDownStart - pos2) / remainingRampBytes));
        float sampleL = AppSdkCore.toShort(src[pos2+1], src[pos2]);
        float modifiedSampleL = sampleL * volumeFactorY;
        short resampledL = modifiedSampleL > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleL < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleL;
        AppSdkCore.putShort(resampledL, dst, pos2);
        float sampleR = AppSdkCore.toShort(src[posRL], src[posR]);
        float modifiedSampleR = sampleR * volumeFactorY;
        short resampledR = modifiedSampleR > Short.MAX_VALUE ? Short.MAX_VALUE : 
			modifiedSampleR < Short.MIN_VALUE ? Short.MIN_VALUE : (short) modifiedSampleR;
        AppSdkCore.putShort(resampledR, dst, posR);
        pos2 += 4;
      }
    }

    ((Buffer) workBuffer).position(0);
    ((Buffer) workBuffer).limit(bytesRemaining);
    // The output starts at index 0 and spans bytesRemaining, the amount put copied in.
    outputBuffer = workBuffer;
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
    sampleRate = 0;
    frameSize = 0;
    rampBytes = 0;
    remainingRampBytes = 0;
    outputBuffer = null;
    // workBuffer starts as the shared empty buffer, so queueInput's capacity check allocates on
    // first use.
    workBuffer = EMPTY_BUFFER;
  }
}
