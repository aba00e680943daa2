package app.media.picker;

import android.util.SparseIntArray;

public final class ToolsSpanSizeLookup extends androidx.appcompat.view.menu.e_2 {
    public final int mode;

    /**
     * The mode fixes the behaviour of both overrides for the lookup's whole lifetime.
     */
    public ToolsSpanSizeLookup(int i) {
        this.mode = i;
        this.a = new SparseIntArray();
        this.b = new SparseIntArray();
    }

    @Override
    public int i(int i, int i2) {
        switch (this.mode) {
            case 1:
                // Mode 1 returns i modulo i2, so i=5 with i2=2 gives 1.
                return i % i2;
            default:
                return super.i(i, i2);
        }
    }

    @Override
    public final int j(int i) {
        switch (this.mode) {
            case 0:
                // Mode 0 returns 2 for index 0 and 1 for every other index.
                return i == 0 ? 2 : 1;
            default:
                return 1;
        }
    }
}
