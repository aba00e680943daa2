/*
 * Span rules for a GridLayoutManager, chosen by mode. Mode 0 widens position 0 to two spans. Mode
 * 1 places items by position modulo the span count. Every other item takes one span.
 */
package app.media.picker;

import android.util.SparseIntArray;

public final class ToolsSpanSizeLookup extends androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup {
    public final int mode;

    public ToolsSpanSizeLookup(int i) {
        this.mode = i;
    }

    @Override
    public int getSpanIndex(int i, int i2) {
        switch (this.mode) {
            case 1:
                // For example, with 2 spans, position 5 goes to column 1.
                return i % i2;
            default:
                return super.getSpanIndex(i, i2);
        }
    }

    @Override
    public final int getSpanSize(int i) {
        switch (this.mode) {
            case 0:
                return i == 0 ? 2 : 1;
            default:
                return 1;
        }
    }
}
