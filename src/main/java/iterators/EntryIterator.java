/*
 * Iterates a Kotlin MapBuilder's entries: each next() checks for modification, returns a
 * BuilderEntry view bound to the current index, and calls advanceToNext to move on.
 */
package iterators;

import collections.MapIteratorBase;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.collections.builders.MapBuilder;

import markers.MappedMarker;

public final class EntryIterator extends MapIteratorBase implements Iterator, MappedMarker {
    @Override // java.util.Iterator
    public final Object next() {
        checkForModification();
        int index = this.index;
        MapBuilder mapBuilder = (MapBuilder) this.map;
        // An index at or past mapBuilder.f means no element is left.
        if (index >= mapBuilder.f) {
            throw new NoSuchElementException();
        }
        this.index = index + 1;
        // lastIndex keeps the returned slot after index has moved on.
        this.lastIndex = index;
        BuilderEntry builderEntry = new BuilderEntry(mapBuilder, index);
        advanceToNext();
        return builderEntry;
    }

    public EntryIterator(MapBuilder mapBuilder) {
        super(mapBuilder);
    }
}
