/*
 * Handles interleaved 16-bit stereo in chunks of up to 160 frames. queueInput copies the input's
 * remaining bytes, and processChunk splits each chunk into left and right short arrays, copies
 * those to the output arrays and writes them back at the same offsets of the output buffer. The
 * SoundTouch instances are created in onStart and dropped in reset, and no method here passes
 * audio to them. Call order is reset, configure, onStart, then queueInput, because each step sets
 * state the next one reads.
 */
package audio.processing;

import audio.util.AppSdkCore;

import net.surina.soundtouch.SoundTouch;

import crop.CropThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An {@link AudioProcessor} that handles 16-bit stereo audio in chunks of 160 frames, copying each
 * channel from its input to its output buffer.
 */
public final class TempoPitchProcessor implements AudioProcessor {
  public AudioFormat2 inputFormat;
  public ByteBuffer outputBuffer;
  public SoundTouch leftStretcher;
  public SoundTouch rightStretcher;
  public short[] leftInput;
  public short[] rightInput;
  public short[] leftOutput;
  public short[] rightOutput;
  public int chunkSize;

  @Override
  public AudioFormat2 configure(AudioFormat2 inputAudioFormat) {
    return inputFormat = new AudioFormat2(inputAudioFormat);
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public void flush() {
  }

  @Override
  public void queueInput(ByteBuffer buffer, CropThread window) {
    int remainingBytes = buffer.remaining();

    // Create a new buffer in which to place the processed samples.
    if (outputBuffer.capacity() < remainingBytes) {
      outputBuffer = ByteBuffer.allocate(remainingBytes);
    } else {
      ((Buffer) outputBuffer).clear();
    }

    byte[] src = new byte[remainingBytes];
    // duplicate() has its own position, so filling src leaves the input buffer's position where it
    // was.
    buffer.duplicate().get(src);
    byte[] dst = outputBuffer.array();
    // Processes whole chunks first, then a shorter tail. For example, chunkSize 640 with 1500
    // bytes gives [0,640), [640,1280) and then the tail [1280,1500). With exactly 1280 bytes,
    // iLeft equals remainingBytes, so no tail is processed.
    int i = chunkSize;
    while (i <= remainingBytes) {
      processChunk(i-chunkSize, i, src, dst);
      i += chunkSize;
    }

    int iLeft = i - chunkSize;
    if (remainingBytes != iLeft) {
      processChunk(iLeft, remainingBytes, src, dst);
    }

    ((Buffer) outputBuffer).position(0);
    ((Buffer) outputBuffer).limit(remainingBytes);
  }

  /**
   * Splits interleaved frames from offset up to end into per-channel arrays, copies them to the
   * output arrays, and writes them back from offset up to end.
   */
  public void processChunk(int offset, int end, byte[] src, byte[] dst) {
    // Each frame is 4 bytes, with the left sample at bytes 0-1 and the right at 2-3; i counts
    // frames from 0 within the chunk.
    int offsetInputLeft=offset, offsetInputRight=offset+2, outoffsetInputLeft=0, offsetInputRightOld=offset;
    for (int i=0; offsetInputLeft < end; i++) {
      leftInput[i] = AppSdkCore.toShort(src[offsetInputLeft+1], src[offsetInputLeft]);
      offsetInputLeft += 4;
      rightInput[i] = AppSdkCore.toShort(src[offsetInputRight+1], src[offsetInputRight]);
      offsetInputRight += 4;
    }

    // Pass each channel through to its output buffer.
    int leftCount = Math.min(leftInput == null ? 0 : leftInput.length, leftOutput == null ? 0 : leftOutput.length);
    if (leftInput != null && leftOutput != null && leftCount > 0) {
      System.arraycopy(leftInput, 0, leftOutput, 0, leftCount);
    }

    int rightCount = Math.min(rightInput == null ? 0 : rightInput.length, rightOutput == null ? 0 : rightOutput.length);
    if (rightInput != null && rightOutput != null && rightCount > 0) {
      System.arraycopy(rightInput, 0, rightOutput, 0, rightCount);
    }

    // Writes one output frame per frame read, stopping at end.
    while (outoffsetInputLeft < leftOutput.length && offsetInputRightOld < end) {
      short resampledInput = leftOutput[outoffsetInputLeft];
      AppSdkCore.putShort(resampledInput, dst, offsetInputRightOld);

      resampledInput = rightOutput[outoffsetInputLeft];
      AppSdkCore.putShort(resampledInput, dst, offsetInputRightOld+2);

      offsetInputRightOld += 4;
      outoffsetInputLeft++;
    }
  }

  @Override
  public void queueEndOfStream() {
  }

  @Override
  public ByteBuffer getOutput() {
    return outputBuffer;
  }

  @Override
  public void onStart() {
    if (leftStretcher == null) {
      leftStretcher = new SoundTouch();
    }
    if (rightStretcher == null) {
      rightStretcher = new SoundTouch();
    }

    // The arrays and chunkSize are set once per reset; e.g. 2 × 2 × 160 = 640 bytes per chunk.
    if (leftInput == null) {
      leftInput = new short[160];
      rightInput = new short[160];
      leftOutput = new short[160];
      rightOutput = new short[160]; 
      chunkSize = inputFormat.channelCount * inputFormat.bytesPerFrame * 160;
    }
  }

  @Override
  public void reset() {
    // Nulling the arrays makes the next onStart recompute chunkSize from whatever format configure
    // stored after this reset.
    leftInput = null;
    rightInput = null;

    leftOutput = null;
    rightOutput = null;

    outputBuffer = AudioProcessor.EMPTY_BUFFER;
    inputFormat = AudioFormat2.NOT_SET;

    if (leftStretcher != null) {
      leftStretcher = null;
    }
    if (rightStretcher != null) {
      rightStretcher = null;
    }
  }
}
