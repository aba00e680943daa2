package audio.processing;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds an ordered list of audio processors. Two chains are equal when they hold the same processor
 * instances in the same order.
 */
public final class AudioProcessorChain {
    
  /**
   * Callers may add processors to this list after construction; equality and hashing always read
   * its current contents.
   */
  public final List processors;
  public final ArrayList outputs;
  public boolean inputEnded;
  public ByteBuffer outputBuffer;

  public AudioProcessorChain(List processors) {
    this.processors = processors;
    outputs = new ArrayList<>();
    inputEnded = false;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    
    if (other instanceof AudioProcessorChain) {
      AudioProcessorChain otherChain = (AudioProcessorChain) other;
      List<? extends AudioProcessor> otherProcessors = otherChain.processors;
      if (processors.size() != otherProcessors.size()) return false;
      
      for (int i = 0; i < processors.size(); i++) {
        // Compares by reference, not equals(), so chains are equal only when they share the same
        // processor objects.
        if (processors.get(i) != otherProcessors.get(i)) return false;
      }
      return true;
    }
    
    return false;
  }
  
  @Override
  public final int hashCode() {
    // Equal chains hold the same instances in the same order, so the list's element-wise hash also
    // matches.
    return processors.hashCode();
  }
}
