/*
 * Swaps each adjacent byte pair of the incoming PCM data and hands the result to an
 * AudioResampler. That delegate then supplies activity, flushing, end of stream and the output
 * buffer. configure sets the delegate up from the input's rate and channel count and returns the
 * input format unchanged.
 */
package audio.processing;

import crop.CropThread;

import app.audio.format.AudioResampler;
import app.audio.format.AudioFormatInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An {@link AudioProcessor} that swaps bytes of PCM audio.
 */
public final class ByteSwapProcessor implements AudioProcessor {
  public final AudioResampler delegate;
  public ByteBuffer outputBuffer;
  public byte[] swapBuffer;

  public ByteSwapProcessor() {
    this.delegate = new AudioResampler();
  }

  @Override
  public AudioFormat2 configure(AudioFormat2 inputAudioFormat) {
    // Any exception from configuring the delegate is discarded, so configure still returns the
    // copied format.
    try {
      delegate.configure(new AudioFormatInfo(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 2));
    } catch (Exception ignored) {}
    return new AudioFormat2(inputAudioFormat);
  }

  @Override
  public boolean isActive() {
    return delegate.isActive();
  }

  @Override
  public void flush() {
    delegate.flush();
  }

  @Override
  public void queueInput(ByteBuffer buffer, CropThread window) {
    int remainingBytes = buffer.remaining();

    // The scratch array only grows, and ByteBuffer.wrap shares it, so the swaps made in the array
    // are what outputBuffer exposes; its limit is set to this call's byte count.
    if (this.swapBuffer == null || this.swapBuffer.length < remainingBytes) { // allocate capacity of buffer
      this.swapBuffer = new byte[remainingBytes];
      this.outputBuffer = ByteBuffer.wrap(this.swapBuffer);
    }
    buffer.get(this.swapBuffer, 0, remainingBytes);

    // Swaps within each 2-byte pair, e.g. bytes 01 02 03 04 become 02 01 04 03.
    for (int i=0; i < remainingBytes; i+=2) {
      byte swap = this.swapBuffer[i];
      this.swapBuffer[i] = this.swapBuffer[i+1];
      this.swapBuffer[i+1] = swap;
    }

    ((Buffer) outputBuffer).limit(remainingBytes);
    ((Buffer) outputBuffer).position(0);

    this.delegate.queueInput(this.outputBuffer);
  }

  @Override
  public void queueEndOfStream() {
    delegate.queueEndOfStream();
  }

  @Override
  public ByteBuffer getOutput() {
    return delegate.getOutput();
  }

  @Override
  public void onStart() {
    delegate.flush();
  }

  @Override
  public void reset() {
    delegate.reset();
    this.swapBuffer = null;
    this.outputBuffer = null;
  }
}
