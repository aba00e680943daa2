/*
 * Gives each row a bottom offset of spacing pixels, except the last adapter item, so gaps appear
 * only between rows; spacing starts at 0 until set.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves spacing pixels between rows (below every row but the last).
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // A view without an adapter position (-1, such as one being removed) gets no offset.
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? spacing : 0);
    }
}
