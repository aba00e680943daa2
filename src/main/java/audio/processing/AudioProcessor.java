package audio.processing;

import crop.CropThread;

import java.nio.ByteBuffer;

/** Interface for audio processing components. */
public interface AudioProcessor {

  /** Empty buffer for convenience. */
  ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);

  /**
   * Configures the processor for the given {@link AudioFormat2} and returns the output format.
   */
  AudioFormat2 configure(AudioFormat2 inputAudioFormat);

  /** Returns whether the processor will, may, or does do any processing. */
  boolean isActive();

  /**
   * Queues audio data between the position and limit of the {@code inputBuffer} for processing.
   * After calling this method, processed output may be available via {@link #getOutput()}.
   */
  void queueInput(ByteBuffer buffer, CropThread window);

  /** Queues an end of stream signal. */
  void queueEndOfStream();

  /** Returns a buffer containing processed output data between its position and limit. */
  ByteBuffer getOutput();

  /**
   * Hook with an empty default. Implementations here use it to flush a delegate or to allocate
   * chunk arrays.
   */
  default void onStart() {
    // No-op.
  }

  /**
   * Implementations here also use it to recompute derived values, such as gain scales or ramp
   * lengths.
   */
  void flush();

  /** Resets the processor to its default state. */
  void reset();
}
