/*
 * Keeps one horizontal row of clips, ordered by left pixel edge, along with the pixel extent they
 * cover. distanceTo measures the free room at a point. addItem inserts a clip in order, optionally
 * after checking that room. updateEnd recomputes endPx after a removal.
 */
package app.mix;

import java.util.ArrayList;
import java.util.Iterator;

import text.Strings;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixItemWaveView;

public final class MixLane {
    public final int laneIndex;
    public int topPx;
    public int startPx;
    public int endPx;
    public int padding;

    /**
     * Kept sorted by leftPx and assumed non-overlapping; both distanceTo and addItem depend on
     * this order.
     */
    public final ArrayList items = new ArrayList();
    /** The height of the lane's items, in px. */
    public int height;

    public MixLane(int i) {
        this.laneIndex = i;
    }

    // Free space from the position to the next item, Integer.MAX_VALUE past the last item, 0 where the position is taken
    public final int distanceTo(int left) {
        int distance;
        ArrayList arrayList = this.items;
        if (arrayList.isEmpty()) {
            if (left < this.startPx) {
                return 0;
            }
            distance = Integer.MAX_VALUE;
        } else {
            int freeFrom = this.startPx;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                MixItem mixItem = (MixItem) it.next();
                // Walks the gaps in order, with freeFrom at the end of the previous clip; the
                // first gap that holds left gives the distance to the next clip's start.
                if (left >= freeFrom && left < mixItem.leftPx) {
                    return mixItem.leftPx - left;
                }
                freeFrom = mixItem.leftPx + mixItem.widthPx;
            }
            if (left < freeFrom) {
                return 0;
            }
            distance = Integer.MAX_VALUE;
        }
        return distance;
    }

    public final boolean addItem(MixItem mixItem, boolean checkSpace) {
        ArrayList arrayList = this.items;
        if (checkSpace) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                MixItem placed = (MixItem) it.next();
                // A drop that lands inside a clip is moved to that clip's end before the room
                // check; only the first overlapping clip is considered.
                if (mixItem.leftPx >= placed.leftPx && mixItem.leftPx < placed.leftPx + placed.widthPx) {
                    mixItem.setStart(placed.leftPx + placed.widthPx);
                    break;
                }
            }
            // Example: a 100 px clip dropped at 120 over a clip at [100,150) moves to 150; with
            // the next clip at 300 there are 150 px free, so it fits.
            if (distanceTo(mixItem.leftPx) < mixItem.widthPx) {
                return false;
            }
        }
        // The item is inserted before the first clip that starts further right. Equal left edges
        // go after the existing clips, and an empty list or a rightmost position appends.
        int size = arrayList.size();
        int i = 0;
        while (true) {
            if (i < arrayList.size()) {
                if (mixItem.leftPx < ((MixItem) arrayList.get(i)).leftPx) {
                    size = i;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        arrayList.add(size, mixItem);
        MixItem last = (MixItem) arrayList.get(arrayList.size() - 1);
        // endPx runs from startPx to the right edge of the last clip in the list.
        this.endPx = (last.leftPx + last.widthPx) - this.startPx;
        // addItem does not remove the item from another lane's list; it only overwrites the back
        // reference and row position.
        mixItem.lane = this;
        mixItem.topPx = this.topPx;
        MixItemWaveView mixItemWaveView = mixItem.waveView;
        if (mixItemWaveView != null) {
            mixItemWaveView.setActionColor(this.laneIndex);
        }
        return true;
    }

    public final void updateEnd() {
        ArrayList arrayList = this.items;
        if (arrayList.isEmpty()) {
            this.endPx = 0;
            return;
        }
        // Example: if the picked clip sits at 300 with width 100 on a lane starting at 0, endPx
        // becomes 400.
        MixItem mixItem = (MixItem) Strings.getItem(1, arrayList);
        this.endPx = (mixItem.leftPx + mixItem.widthPx) - this.startPx;
    }

    /** Recomputes the lane's end after its items changed. */
    public final void refresh() {
        updateEnd();
    }
}
