/*
 * Immutable value describing an audio stream by sample rate, channel count and bytes per frame. It
 * is compared and hashed on all three numbers, so instances holding the same values are
 * interchangeable. Processors copy an incoming format with the copy constructor and return that
 * copy as their output format.
 */
package audio.processing;

import java.util.Objects;

/**
 * Describes the format of audio that is passed into an {@link AudioProcessor}, also used as the
 * output format.
 */
public final class AudioFormat2 {

  public final int sampleRate; 
  public final int channelCount; 
  public final int bytesPerFrame;
  
  /**
   * Placeholder with -1 in every field; because equals compares values, any format built from
   * three -1s equals it.
   */
  public static final AudioFormat2 NOT_SET = new AudioFormat2(
	        /* sampleRate= */ -1,
	        /* channelCount= */ -1,
	        /* bytesPerFrame= */ -1);

  public AudioFormat2(AudioFormat2 other) {
    this(other.sampleRate, other.channelCount, other.bytesPerFrame);
  }

  public AudioFormat2(int sampleRate, int channelCount, int bytesPerFrame) {
    this.sampleRate = sampleRate;
    this.channelCount = channelCount;
    this.bytesPerFrame = bytesPerFrame;
  }
  
  @Override
  public final boolean equals(Object other) {

    if (this == other) return true;

    if (!(other instanceof AudioFormat2)) return false;

    AudioFormat2 otherFormat = (AudioFormat2) other;
    
    if (sampleRate != otherFormat.sampleRate) return false;
    if (channelCount != otherFormat.channelCount) return false;
    if (bytesPerFrame != otherFormat.bytesPerFrame) return false;

    return true;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(sampleRate, channelCount, bytesPerFrame);
  }

  @Override
  public final String toString() {
     
    return "AudioFormat[sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", bytesPerFrame=" + bytesPerFrame + "]";
 }
}
