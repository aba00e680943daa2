/*
 * Drives dragging of clip views inside a MixGroupView through ViewDragHelper. Capture lifts the
 * clip out of its lane and brings its view to the front. During the drag, horizontal moves are
 * kept at or right of the timeline origin and vertical moves snap to whole rows. On release the
 * clip is dropped into the lane under it and an undo record is pushed; if that fails, the clip
 * goes back to its old lane and the view slides back to its layout margins. The group's
 * minLaneCount field carries the unsnapped vertical position between these calls.
 */
package app.mix;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixGroupView;

public final class MixDragCallback extends ViewDragHelper.Callback {
    public final MixGroupView group;

    public MixDragCallback(MixGroupView mixGroupView) {
        this.group = mixGroupView;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        // MixItem adds centerOffset to every left edge, so this bound keeps a dragged clip from
        // getting a negative start time.
        return Math.max(this.group.centerOffset, left);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        MixGroupView mixGroupView = this.group;
        // minLaneCount accumulates the raw drag offset, seeded with the view's top on capture, so
        // small moves between rows add up instead of being lost to snapping.
        mixGroupView.minLaneCount += dy;
        // Integer division rounds the accumulated top down to a row boundary. Example: itemHeight
        // 100 and rowGap 20 give a row of 120, so an accumulated top of 250 becomes 240, which is
        // then held between topPadding and bottomBound.
        int rowHeight = mixGroupView.itemHeight + mixGroupView.rowGap;
        // Snap to whole rows
        return Math.min(Math.max(mixGroupView.topPadding, (mixGroupView.minLaneCount / rowHeight) * rowHeight), mixGroupView.bottomBound);
    }

    @Override
    public final void onViewCaptured(View view, int activePointerId) {
        view.setAlpha(0.6f);
        MixGroupView mixGroupView = this.group;
        mixGroupView.minLaneCount = view.getTop();
        // Removing and re-adding the view makes it the last child, so it draws above the other
        // clips while dragged.
        mixGroupView.removeView(view);
        mixGroupView.addView(view);
        Object tag = view.getTag(2131362402);
        MixLane mixLane = null;
        MixItem mixItem = tag instanceof MixItem ? (MixItem) tag : null;
        // The item leaves its lane's list so the lane's space checks ignore it, but item.lane
        // stays set; onViewReleased uses it to put the item back when the drop fails.
        if (mixItem != null && (mixLane = mixItem.lane) != null) {
            mixLane.items.remove(mixItem);
            mixLane.updateEnd();
        }
    }

    @Override
    public final void onViewReleased(View view, float xvel, float yvel) {
        MixGroupView mixGroupView = this.group;
        mixGroupView.minLaneCount = 0;
        view.setAlpha(1.0f);
        int rowHeight = mixGroupView.itemHeight + mixGroupView.rowGap;
        // Integer division maps the view's top to a lane index; a row past the last lane leaves
        // mixLane null.
        int row = view.getTop() / rowHeight;
        MixLane mixLane = row < mixGroupView.mixLines.size() ? (MixLane) mixGroupView.mixLines.get(row) : null;
        Object tag = view.getTag(2131362402);
        MixItem mixItem = tag instanceof MixItem ? (MixItem) tag : null;
        if (mixItem != null) {
            // The old start time and old lane index are kept for the undo record pushed below.
            int oldStart = mixItem.startMs;
            int indexOf = mixGroupView.mixLines.indexOf(mixItem.lane);
            if (mixLane != null) {
                // setStart converts the view's left edge to startMs before addItem checks for
                // room.
                mixItem.setStart(view.getLeft());
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mixItem.waveView.getLayoutParams();
                // addItem may shift the item to the end of a clip it overlaps, so the margins
                // below come from leftPx rather than from the view's left edge.
                if (mixLane.addItem(mixItem, true)) {
                    layoutParams.leftMargin = mixItem.leftPx;
                    layoutParams.topMargin = mixItem.topPx;
                    mixGroupView.refreshWaveData();
                    mixGroupView.requestLayout();
                    // The record keeps the previous start in duration and the previous lane index
                    // in startOffset.
                    MixTrackInfo mixTrackInfo = new MixTrackInfo();
                    mixTrackInfo.type = 1;
                    mixTrackInfo.index = 2131886636;
                    mixTrackInfo.item = mixItem;
                    mixTrackInfo.duration = oldStart;
                    mixTrackInfo.startOffset = indexOf;
                    mixGroupView.pushEditAction(mixTrackInfo);
                    // A successful drop returns without settling; the requested layout places the
                    // view at its new margins.
                    return;
                } else {
                    // No room in the target lane: put the item back where it was
                    mixItem.setStart(layoutParams.leftMargin);
                    // The layout margin still holds the pre-drag position, so the setStart above
                    // undoes any shift addItem made. item.lane still names the original lane
                    // because the failed addItem did not change it, and adding without a space
                    // check always succeeds.
                    MixLane previousLane = mixItem.lane;
                    if (previousLane != null) {
                        previousLane.addItem(mixItem, false);
                    }
                }
            } else {
                // No target lane: put the item back in the lane it was taken from on capture.
                MixLane previousLane = mixItem.lane;
                if (previousLane != null) {
                    previousLane.addItem(mixItem, false);
                }
            }
        }
        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // settleCapturedViewAt only starts the slide back to the old margins; invalidate asks for
        // the redraw that lets it advance.
        mixGroupView.dragHelper.settleCapturedViewAt(viewParams.leftMargin, viewParams.topMargin);
        mixGroupView.invalidate();
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // Capture is allowed only while the group's gesture handler has its dragging flag set, so
        // ordinary touches never move clips.
        return this.group.gestureHandler.dragging;
    }
}
