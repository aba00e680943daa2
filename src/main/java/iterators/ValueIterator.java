/*
 * Iterates a Kotlin MapBuilder's values, reading each one from mapBuilder.a at the current index
 * before advanceToNext moves the cursor on.
 */
package iterators;

import collections.MapIteratorBase;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.collections.builders.MapBuilder;

import markers.MappedMarker;

public final class ValueIterator extends MapIteratorBase implements Iterator, MappedMarker {
    @Override // java.util.Iterator
    public final Object next() {
        checkForModification();
        int index = this.index;
        MapBuilder mapBuilder = (MapBuilder) this.map;
        // An index at or past mapBuilder.f means no value is left.
        if (index >= mapBuilder.f) {
            throw new NoSuchElementException();
        }
        this.index = index + 1;
        this.lastIndex = index;
        // lastIndex still names the returned slot because index was already moved on above.
        Object obj = mapBuilder.a[this.lastIndex];
        advanceToNext();
        return obj;
    }

    public ValueIterator(MapBuilder mapBuilder) {
        super(mapBuilder);
    }
}
