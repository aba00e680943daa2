/*
 * Keeps HeapElement objects in an array-backed binary min-heap ordered by compareTo, with the
 * smallest at slot 0. add appends and sifts up; removeAt swaps the target with the last element
 * and sifts the moved one down or up; swap keeps each element's index equal to its slot. The count
 * lives in a volatile field reached through the atomic updater, and elements get this heap as
 * owner on add and null on removal.
 */
package app.heap

import queue.HeapElement
import queue.HeapOwner
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class BinaryHeap {
        // Accessed only through sizeUpdater, which looks it up by name.
        @Volatile
        private var `_size$volatile`: Int = 0
        /**
         * Null until the first add; slots at or past the size are null.
         */
        var items: Array<HeapElement?>? = null

        fun add(element: HeapElement) {
            // The cast requires the runtime instance to implement HeapOwner.
            element.setOwner(this as HeapOwner)
            var items = items
            if (items == null) {
                items = arrayOfNulls<HeapElement>(4)
                this@BinaryHeap.items = items
            } else if (sizeUpdater.get(this@BinaryHeap) >= items.size) {
                val newSize = sizeUpdater.get(this@BinaryHeap) * 2
                items = items.copyOf(newSize)
                this@BinaryHeap.items = items
            }
            val index = sizeUpdater.get(this@BinaryHeap)
            sizeUpdater.set(this@BinaryHeap, index + 1)
            items[index] = element
            element.index = index
            siftUp(index)
        }

        fun removeAt(index: Int): HeapElement {
            var index = index
            val items = items!!
            // Shrinking the size first makes the updater's value the old last slot, which the swap
            // and the cleanup below rely on.
            sizeUpdater.set(this@BinaryHeap, sizeUpdater.get(this@BinaryHeap) - 1)
            run l0@ {
                if (index >= sizeUpdater.get(this@BinaryHeap)) {
                    return@l0
                }
                swap(index, sizeUpdater.get(this@BinaryHeap))
                val parent = (index - 1) / 2
                // Example: with size now 4, removing slot 1 moves the old slot 4 element there;
                // unless it is smaller than slot 0 it sinks past child 3, otherwise it rises
                // toward the root.
                if (index <= 0 || items[index]!!.compareTo(items[parent]!!) >= 0) {
                    while (true) {
                        val left = index * 2 + 1
                        val right = left + 1
                        if (left >= sizeUpdater.get(this@BinaryHeap)) {
                            break
                        }
                        // Move down towards the smaller child.
                        var smaller = left
                        if (right < sizeUpdater.get(this@BinaryHeap) && items[right]!!.compareTo(items[left]!!) < 0) {
                            smaller = right
                        }
                        if (items[index]!!.compareTo(items[smaller]!!) <= 0) {
                            break
                        }
                        swap(index, smaller)
                        index = smaller
                    }
                } else {
                    swap(index, parent)
                    index = parent
                    siftUp(index)
                }
            }
            // Either way the removed element now sits at the old last slot, where it is detached
            // and its slot cleared.
            val out = items[sizeUpdater.get(this@BinaryHeap)]!!
            out.setOwner(null)
            out.index = -1
            items[sizeUpdater.get(this@BinaryHeap)] = null
            return out
        }

        fun siftUp(index: Int) {
            if (index > 0) {
                val items = items!!
                // The parent of slot i is (i - 1) / 2, so slot 5 maps to 2 and slots 1 and 2 map
                // to 0.
                val offset = (index - 1) / 2
                if (items[offset]!!.compareTo(items[index]!!) > 0) {
                    swap(index, offset)
                    siftUp(offset)
                }
            }
        }

        fun swap(a: Int, b: Int) {
            val items = items!!
            val ia = items[b]!!
            val ib = items[a]!!
            items[a] = ia
            items[b] = ib
            ia.index = a
            ib.index = b
        }

        companion object {
            val sizeUpdater = AtomicIntegerFieldUpdater.newUpdater(
                BinaryHeap::class.java,
                "_size\$volatile"
            )
        }
    }
