/*
 * Read-only iterator over a source chosen by the kind code a, which is set at construction. The
 * sources are object arrays, an x_2 source, byte, int, long and short arrays boxed into t4 wrapper
 * values, or a u4.e_2 list. b is the cursor: it counts up from 0 for every kind except 1, where it
 * counts down from the source's c value. Removal always throws.
 */
package kotlin.jvm.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

import n5.d0_2;
import n5.x_2;

public class a_2 implements Iterator, K4.a_2 {
    // Source kind: 0 object array, 1 descriptor elements, 2-5 primitive arrays, otherwise a list
    public final int a;
    public final Object c;
    /**
     * Holds the next index for all kinds except 1, and the remaining count for kind 1.
     */
    public int b;

    /**
     * Takes the kind directly, so c must have the matching type or hasNext and next throw
     * ClassCastException.
     */
    public a_2(Object param, int paramInt) {
        this.a = paramInt;
        this.c = param;
    }

    public a_2(Object[] paramArrayOfObject) {
        this.a = 0;
        Intrinsics.e(paramArrayOfObject, "array");
        this.c = paramArrayOfObject;
    }

    public a_2(x_2 param) {
        this.a = 1;
        this.c = param;
        // Kind 1 starts at the source's c value and counts down to zero.
        this.b = param.c;
    }

    @Override
    public final boolean hasNext() {
        switch (a) {
            case 0:
                return b < ((Object[]) c).length;
            case 1:
                // Kind 1 has more elements while its remaining count is above zero.
                return b > 0;
            case 2:
                return b < ((byte[]) c).length;
            case 3:
                return b < ((int[]) c).length;
            case 4:
                return b < ((long[]) c).length;
            case 5:
                return b < ((short[]) c).length;
            default:
                return b < ((u4.e_2) c).size();
        }
    }

    @Override
    public final Object next() {
        switch (a) {
            case 0:
                try {
                    // The index advances before the read. On overrun it is stepped back so b stays
                    // equal to the length and later calls fail the same way.
                    return ((Object[]) this.c)[this.b++];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    this.b--;
                    throw new NoSuchElementException(exception.getMessage());
                }
            case 1:
                {
                    d0_2 source = (x_2) this.c;
                    // Post-decrement means remaining is the count before this call. With source.c
                    // = 3, successive calls read e[0], e[1], e[2].
                    int remaining = this.b--;
                    int position = source.c - remaining;
                    return source.e[position];
                }
            case 2:
                {
                    int index = this.b;
                    byte[] array = (byte[]) this.c;
                    // The bound is checked before the cursor moves, so an overrun leaves b
                    // unchanged. The byte is boxed into t4.j_2.
                    if (index >= array.length) {
                        throw new NoSuchElementException(String.valueOf(this.b));
                    }
                    this.b = index + 1;
                    byte arrayValue = array[index];
                    return new t4.j_2(arrayValue);
                }
            case 3:
                {
                    // Same check-then-advance pattern as the byte case, boxing into t4.l_2. The
                    // long and short cases below box into t4.n_2 and t4.q_2.
                    int index = this.b;
                    int[] array = (int[]) this.c;
                    if (index >= array.length) {
                        throw new NoSuchElementException(String.valueOf(this.b));
                    }
                    this.b = index + 1;
                    int arrayValue = array[index];
                    return new t4.l_2(arrayValue);
                }
            case 4:
                {
                    int index = this.b;
                    long[] array = (long[]) this.c;
                    if (index >= array.length) {
                        throw new NoSuchElementException(String.valueOf(this.b));
                    }
                    this.b = index + 1;
                    long arrayValue = array[index];
                    return new t4.n_2(arrayValue);
                }
            case 5:
                {
                    int index = this.b;
                    short[] array = (short[]) this.c;
                    if (index >= array.length) {
                        throw new NoSuchElementException(String.valueOf(this.b));
                    }
                    this.b = index + 1;
                    short arrayValue = array[index];
                    return new t4.q_2(arrayValue);
                }
            default:
                {
                    // The list case checks hasNext first and throws a NoSuchElementException
                    // without a message.
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    int index = this.b++;
                    return ((u4.e_2) this.c).get(index);
                }
        }
    }

    @Override
    public final void remove() {
        // Every kind is read-only, so each branch throws UnsupportedOperationException.
        switch (a) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 2:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 3:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 4:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 5:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
