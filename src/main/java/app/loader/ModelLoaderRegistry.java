package app.loader;

import com.bumptech.glide.Registry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.listeners.BillingClientWrapper;

/**
 * Associates loader factories with model and data classes, and creates new loaders for
 * particular model classes.
 */
public final class ModelLoaderRegistry {

  /**
   * Shared by every registry, since the constructor always takes this pool rather than a
   * parameter.
   */
  public static final LabeledChords DEFAULT_POOL = new LabeledChords(10);
  public static final FileModelLoader EMPTY_LOADER = new FileModelLoader(2);
  public final BillingClientWrapper factoryConfig;
  public final LabeledChords pool;
  public final ArrayList entries;
  public final HashSet inProgress;

  public ModelLoaderRegistry(BillingClientWrapper factoryConfig) {
    LabeledChords labeledChords = DEFAULT_POOL;
    this.entries = new ArrayList();
    this.inProgress = new HashSet();

    this.factoryConfig = factoryConfig;
    this.pool = labeledChords;
  }

  /**
   * Builds a loader from every entry whose model and data classes accept the requested ones.
   * Several matches are wrapped in a composite. No match throws, unless an in-progress entry was
   * skipped.
   */
  public final synchronized Decoder getLoader(Class modelClass, Class dataClass) {
    try {
      ArrayList decoders = new ArrayList();
      Iterator iterator = entries.iterator();
      boolean skippedInProgress = false;
      while (iterator.hasNext()) {
        ChordDecoder entry = (ChordDecoder) iterator.next();
        // Entries that are still being built are skipped to avoid endless recursion.
        if (inProgress.contains(entry)) {
          skippedInProgress = true;
          continue;
        }
        if (entry.modelClass.isAssignableFrom(modelClass)
            && entry.dataClass.isAssignableFrom(dataClass)) {
          // Marking the entry first lets its factory call back into this registry without building
          // the same entry again.
          inProgress.add(entry);
          decoders.add(entry.factory.build(this));
          inProgress.remove(entry);
        }
      }
      if (decoders.size() > 1) {
        return new CompositeDecoder(1, decoders, factoryConfig);
      } else if (decoders.size() == 1) {
        return (Decoder) decoders.get(0);
      } else if (!skippedInProgress) {
        // Empty list of loaders.
        throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
      }
      // Only entries that are still in progress matched.
      return EMPTY_LOADER;
    } catch (Throwable t) {
      // Clear in progress entries if we're interrupted via an exception.
      inProgress.clear();
      throw t;
    }
  }

  /**
   * Like getLoader, but matches on the model class only. It returns the list, which may be empty,
   * rather than throwing.
   */
  public final synchronized ArrayList builds(Class modelClass) {
    try {
      ArrayList result = new ArrayList();
      for (ChordDecoder entry : (ArrayList<ChordDecoder>) entries) {
        // Avoid stack overflow recursively creating model loaders by only creating loaders in
        // recursive requests if they haven't been created earlier in the chain.
        if (inProgress.contains(entry) || !entry.modelClass.isAssignableFrom(modelClass)) {
          continue;
        }
        inProgress.add(entry);
        result.add(entry.factory.build(this));
        inProgress.remove(entry);
      }
      return result;
    } catch (Throwable t) {
      // As in getLoader, a failure clears every in-progress mark so later requests don't skip
      // entries.
      inProgress.clear();
      throw t;
    }
  }

  /**
   * Data classes of matching entries, in registration order and without duplicates. No factory is
   * built here.
   */
  public final synchronized ArrayList getDataClasses(Class modelClass) {
    ArrayList result = new ArrayList();
    for (ChordDecoder entry : (ArrayList<ChordDecoder>) entries) {
      if (!result.contains(entry.dataClass)
          && entry.modelClass.isAssignableFrom(modelClass)) {
        result.add(entry.dataClass);
      }
    }
    return result;
  }
}
