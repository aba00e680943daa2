/*
 * Shows a horizontal strip of chords that follows playback time. setProgress maps a time to a
 * chord with findChordIndex, scrolls that chord to the middle of the view and moves the adapter's
 * highlight to it. The list is padded by half the view's width on each side, and a snap helper
 * settles flings on a single item. Limit values, given as a time or a count, set the adapter's
 * unlockIndex; if they arrive before any chord list, they are held in the pending fields until
 * setChords runs.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord;

import app.player.listener.ProgressScrollListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import chord.view.Chord;
import chord.view.ChordAdapter;
import chord.view.OnChordSelectedListener;

import util.TimeFormat;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class ChordProgressView extends FrameLayout {

	public static final int DEFAULT_INDEX = 0;

	public RecyclerView recyclerView;

	public ChordAdapter adapter;

	public LinearLayoutManager layoutManager;

	public LinearSnapHelper snapHelper;

	public List chords;

	// pending values queue when chord list is empty.
	public int pendingLimitCount;
	/**
	 * Zero means nothing is pending. setChords applies only one of the two per call, and a pending
	 * duration wins; in that case a pending count stays stored.
	 */
	public int pendingLimitDuration;

	/**
	 * Starts at 0, so a first progress that maps to chord 0 neither scrolls nor changes the
	 * selection.
	 */
	public int currentIndex;

	public ChordProgressView(Context context) {
		super(context);
		init(context, null);
	}

	public ChordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ChordProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half-width padding on both sides lets the first and last chords scroll all the way to
		// the center.
		setOffsetX(w / 2);
	}

	public final void init(Context context, AttributeSet attrs) {

		recyclerView = new RecyclerView(context);
		recyclerView.setClipToPadding(false);
		layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);

		addView(recyclerView);

		// Setup adapter
		ChordAdapter chordAdapter = new ChordAdapter();
		chordAdapter.unlockIndex = -1;
		chordAdapter.selectedPosition = 0;
		chordAdapter.itemBackgroundRes = 0;
		adapter = chordAdapter;

		// Set attrs
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChordProgressView);
			// Reads the first styleable attribute as the item background resource, or 0 when it is
			// absent.
			int backgroundResId = typedArray.getResourceId(0, 0);
			typedArray.recycle();
			if (adapter.itemBackgroundRes != backgroundResId) {
				adapter.itemBackgroundRes = backgroundResId;
			}
		}

		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new ProgressScrollListener(this, 2));

		// Set snap helper to snap item
		snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
	}

	public void setChords(List<Chord> chords, boolean locked) {
		this.chords = chords;
		adapter.locked = locked;
		adapter.chords = chords;
		adapter.notifyDataSetChanged();

		if (pendingLimitDuration != 0) {
			setLimitDuration(pendingLimitDuration);
			pendingLimitDuration = 0;
		} else if (pendingLimitCount != 0) {
			setLimitCount(pendingLimitCount);
			pendingLimitCount = 0;
		}
	}

	public void setProgress(long progress) {
		if (chords == null) return;

		int index = findChordIndex(progress);

		if (currentIndex != index) {
			currentIndex = index;

			int dx;

			View view = layoutManager.findViewByPosition(index);

			// The target chord has no laid-out view yet, so a fixed 30dp stands in for half its
			// width.
			if (view == null) {
				// Fit chord list stays in the center if view is not measured yet.
				dx = -(int) TimeFormat.dpToPx(getContext(), 30.0F);
			} else {
				// With padding at half the view width, this centers the chord. For example, a
				// 1080px view with a 120px chord places it at 480–600, so its center sits at 540.
				dx = -view.getWidth() / 2;
			}

			layoutManager.scrollToPositionWithOffset(currentIndex, dx);

			// findChordIndex returns -1 for an empty list, and this bounds check keeps -1 from
			// becoming the selection.
			if (adapter.selectedPosition != currentIndex && currentIndex >= 0 && currentIndex < adapter.getItemCount()) {
				int previousPosition = adapter.selectedPosition;
				adapter.selectedPosition = currentIndex;
				// Both the old and the new positions are rebound, so the highlight moves instead
				// of being duplicated.
				adapter.notifyItemChanged(previousPosition);
				adapter.notifyItemChanged(adapter.selectedPosition);
			}
		}
	}

	public int getCurrentPosition() {
		// Reports the item the snap helper settled on, which can differ from currentIndex. It
		// returns -1 when nothing is laid out.
		View view = snapHelper.findSnapView(layoutManager);
		int positionSelected = -1;

		if (view != null) {
			positionSelected = layoutManager.getPosition(view);
		}

		return positionSelected;
	}

	public void setItemBackground(int resId) {
		if (adapter != null && adapter.itemBackgroundRes != resId) {
			// Only the field changes, with no notify, so already bound items keep their old
			// background until they are rebound.
			adapter.itemBackgroundRes = resId;
		}
	}

	public void setOnLockClickListener(View.OnClickListener listener) {
		if (adapter != null) {
			adapter.itemClickListener = listener;
		}
	}

	public void setLimitDuration(int duration) {
		if (chords == null) {
			pendingLimitDuration = duration;
			return;
		}

		// -1 clears the limit. Any other value is a time, converted to a chord index the same way
		// as progress.
		if (duration == -1) {
			if (adapter.unlockIndex != -1) {
				adapter.unlockIndex = -1;
				adapter.notifyDataSetChanged();
			}
		} else {
			int unlockIndex = findChordIndex(duration);

			if (adapter.unlockIndex != unlockIndex) {
				adapter.unlockIndex = unlockIndex;
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setLimitCount(int count) {
		if (chords == null) {
			pendingLimitCount = count;
		} else if (adapter.unlockIndex != count) {
			// The count is used directly as the unlock index, with no lookup by time.
			adapter.unlockIndex = count;
			adapter.notifyDataSetChanged();
		}
	}

	public void setOffsetX(int offset) {
		recyclerView.setPaddingRelative(offset, 0, offset, 0);
	}

	public final int findChordIndex(long currentTime) {
		// Counts come from the adapter but entries come from this.chords; setChords assigns the
		// same list to both. With end times 2000, 4000 and 6000, time 4500 gives index 2, time
		// 7000 matches nothing and falls back to the last index, 2, and an empty list gives -1.
		int chordSize = adapter.getItemCount();
		int index = chordSize - 1;

		for (int i = 0; i < chordSize; i++) {
			if (currentTime < ((Chord) chords.get(i)).endTime) {
				index = i;
				break;
			}
		}

		return index;
	}

	public void setOnSelectedChordChangedListener(OnChordSelectedListener listener) {

	}
}
