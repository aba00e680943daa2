package app.player.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvirix.musiclib.view.ScrollIndicatorsView;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.ChordProgressView;

/**
 * Follows a list's scrolling for the view that shows its progress. Kind 0 moves the indicator of a
 * ScrollIndicatorsView; kind 2 records the chord snapped into place once a ChordProgressView's
 * list comes to rest.
 */
public final class ProgressScrollListener extends RecyclerView.OnScrollListener
{
    public final Object owner;
    public final int kind;

    public ProgressScrollListener(Object owner, int kind)
    {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        if (kind == 0)
        {
            ScrollIndicatorsView view = (ScrollIndicatorsView) owner;
            view.indicatorOffset = recyclerView.computeHorizontalScrollOffset() * view.scrollScale + view.marginX;
            view.invalidate();
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
    {
        if (kind == 2 && newState == RecyclerView.SCROLL_STATE_IDLE)
        {
            ChordProgressView view = (ChordProgressView) owner;
            int position = view.getCurrentPosition();
            if (position != -1) view.currentIndex = position;
        }
    }
}
