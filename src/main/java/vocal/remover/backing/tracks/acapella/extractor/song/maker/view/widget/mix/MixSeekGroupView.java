/*
 * Hosts the mix timeline: play and zoom buttons, plus a horizontal scroll view that holds a
 * MixGroupView of lanes and a MixScalePlateView ruler. It registers itself as the scroll and
 * data-change listener and as the playback controller's callback and seekView. Add, delete, trim,
 * volume and fade edits go through groupView and push a MixTrackInfo step onto its edit stack.
 * undo pops that step and reverses it by its type. getMixEditData exports the clips for mixing,
 * and the zoom buttons step the ruler's scale index and pass the new scale to groupView and the
 * scroll position.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix;

import app.chord.view.WaveformLoader;

import app.actions.ManageActivityAction;

import app.mix.AudioClip;
import app.mix.MixDataChangeListener;
import app.mix.MixItem;
import app.mix.MixItemListener;
import app.mix.MixLane;
import app.mix.MixPlayer;
import app.mix.MixPlaybackController;
import app.mix.MixScrollListener;
import app.mix.MixTrackInfo;

import app.support.PollTask;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class MixSeekGroupView extends FrameLayout implements MixScrollListener, MixDataChangeListener, View.OnClickListener {
    public MixHorizontalScrollView scrollView;
    public MixGroupView groupView;
    public ImageView playButton;
    public View zoomInButton;
    public View zoomOutButton;
    public MixPlaybackController playback;
    public MixScalePlateView scalePlate;
    public MixItemListener dataStateListener;
    /**
     * Mirrors the ruler's scale value; it starts at 1 to match the ruler's initial index.
     */
    public float scaleValue;
    /**
     * Starts true, so the first updateHasDataState call notifies the listener only when no point
     * is selected.
     */
    public boolean hasMixData = true;
    public boolean isPlaybackActive;
    public boolean isReady = true;

    public MixSeekGroupView(Context context) {
        super(context);
        initViews();
    }

    public MixSeekGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MixSeekGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        scaleValue = 1f;
        inflate(getContext(), R.layout.item_seekgroup_view, this);
        playButton = (ImageView) findViewById(R.id.player_action_button);
        zoomInButton = findViewById(R.id.player_action_zoom_in);
        zoomOutButton = findViewById(R.id.player_action_zoom_out);
        scrollView = (MixHorizontalScrollView) findViewById(R.id.seek_scroll_view);
        groupView = (MixGroupView) scrollView.findViewById(R.id.seek_group_view);
        scalePlate = (MixScalePlateView) scrollView.findViewById(R.id.seek_scale_plate);
        scrollView.setMixOnScrollChangeListener(this);
        groupView.setOnMixDataChangeListener(this);
        playback = new MixPlaybackController();
        playback.callback = this;
        // The controller reaches back through seekView to swap the play button icon.
        playback.seekView = this;
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
    }

    /**
     * 重置预览状态
     */
    public final void refreshPlayback(){
        // Edits and zoom changes call this, so each of them leaves playback paused.
        playback.pause();
    }

    public final void release() {
        // Empties the loader's view lists and caches before the players are released.
        WaveformLoader waveLoader = groupView.waveLoader;
        if (waveLoader != null) {
            waveLoader.waveViews.clear();
            waveLoader.waveCache.evictAll();
            waveLoader.imageViews.clear();
            waveLoader.imageCache.evictAll();
        }
        MixPlaybackController controller = playback;
        // Pending polls are removed first so none runs against released players; every created
        // player is released, prepared or not.
        controller.handler.removeCallbacks(controller.pollTask);
        for (MixPlayer mixPlayer : (ArrayList<MixPlayer>) controller.players) {
            if (mixPlayer.player != null) {
                mixPlayer.player.release();
            }
        }
    }

    public final void addMixItem(int offset, int duration, String path) {
        playback.pause();
        MixGroupView mixGroupView = groupView;
        // A null result means nothing was added, and then no edit step is recorded.
        MixItem item = mixGroupView.addMixItem(path, -1, 0, offset, duration);
        if (item != null) {
            mixGroupView.mixLines.indexOf(item.lane);
            // Clears every selection. The new item is then marked selected and stored as
            // selectedItem if it was not flagged selected before the clear.
            boolean selected = item.selected;
            mixGroupView.clearSelection();
            if (!selected) {
                item.selected = true;
                item.waveView.setSelected(true);
                mixGroupView.selectedItem = item;
            }
            mixGroupView.requestLayout();
            mixGroupView.notifySelectionChanged();
            MixTrackInfo editInfo = new MixTrackInfo();
            // Type 2 is the step that undo reverses by taking the item out of its lane and out of
            // the view.
            editInfo.type = 2;
            editInfo.index = 2131886111;
            editInfo.item = item;
            mixGroupView.pushEditAction(editInfo);
            mixGroupView.refreshWaveData();
        }
    }

    public final void deleteSelectedItem() {
        MixGroupView mixGroupView = groupView;
        MixItem mixItem = mixGroupView.selectedItem;
        if (mixItem != null) {
            mixItem.selected = false;
            mixItem.waveView.setSelected(false);
            MixItem selectedItem = mixGroupView.selectedItem;
            MixLane lane = selectedItem.lane;
            lane.items.remove(selectedItem);
            lane.refresh();
            mixGroupView.removeView(mixGroupView.selectedItem.waveView);
            MixItem removedItem = mixGroupView.selectedItem;
            // The lane index is stored in startOffset so undo type 3 reinserts the item into the
            // same lane. item.lane still points at that lane after the removal.
            int laneIndex = mixGroupView.mixLines.indexOf(removedItem.lane);
            MixTrackInfo editInfo = new MixTrackInfo();
            editInfo.type = 3;
            editInfo.index = 2131886225;
            editInfo.item = removedItem;
            editInfo.startOffset = laneIndex;
            mixGroupView.pushEditAction(editInfo);
            mixGroupView.selectedItem = null;
            mixGroupView.refreshWaveData();
            mixGroupView.notifySelectionChanged();
        }
        // Pauses even when nothing was selected.
        refreshPlayback();
    }

    public List<AudioClip> getMixEditData() {
        ArrayList<AudioClip> audios = new ArrayList<>();
        List<MixLane> mixLines = groupView.getMixLines();
        int minStart = Integer.MAX_VALUE;
        int index = 0;
        int insertIndex = 0;
        for (MixLane mixLine : mixLines) {
            for (MixItem mixItem : (ArrayList<MixItem>) mixLine.items) {
                // Clips shorter than 100 ms are left out of the export.
                if (mixItem.durationMs < 100) {
                    continue;
                }
                // The delay is the clip's left pixel minus groupView's centerOffset, converted to
                // ms.
                int offset = groupView.pxToMs(mixItem.leftPx - groupView.centerOffset);
                AudioClip audioData = new AudioClip();
                audioData.path = mixItem.name;
                audioData.delayMs = offset;
                audioData.durationMs = mixItem.totalMs;
                audioData.startMs = mixItem.sourceStartMs;
                // The item's durationMs becomes endMs and its totalMs becomes durationMs.
                audioData.endMs = mixItem.durationMs;
                audioData.volume = mixItem.scale;
                audioData.fadeIn = mixItem.fadeIn;
                audioData.fadeOut = mixItem.fadeOut;
                if (audios.add(audioData)) {
                    // Because the comparison is strict, the first of several equal delays wins.
                    if (offset < minStart) {
                        insertIndex = index;
                        minStart = offset;
                    }
                    index++;
                }
            }
        }
        // Returns null, not an empty list, when no clip qualifies; AudioClip.minStart is then left
        // unchanged.
        if (audios.isEmpty()) return null;
        //使最小开始时间的轨道放到首位
        audios.add(0, audios.remove(insertIndex));
        // minStart is a static field shared by every AudioClip.
        AudioClip.minStart = minStart;
        return audios;
    }

    public WaveformLoader getWaveLoader() {
        return groupView.getWaveLoader();
    }

    /**
     * 撤销返回上一步缓存
     */
    public final void undo() {
        MixGroupView mixGroupView = groupView;
        if (!mixGroupView.editStack.empty()) {
            ArrayList<MixLane> mixLines = mixGroupView.mixLines;
            MixTrackInfo editStep = (MixTrackInfo) mixGroupView.editStack.pop();
            MixItem item = editStep.item;
            // A step without an item is discarded, but the refresh and selection clearing below
            // still run.
            if (item != null) {
                switch (editStep.type) {
                    case 2: {//undo add
                        MixLane lane = item.lane;
                        lane.items.remove(item);
                        lane.refresh();
                        mixGroupView.removeView(item.waveView);
                        break;
                    }
                    case 3://undo remove
                        item.measure();
                        // The item is measured before it is re-added, and startOffset here holds
                        // the lane index.
                        mixLines.get(editStep.startOffset).addItem(item, false);
                        mixGroupView.addView(item.waveView);
                        break;
                    // Undoes a move: the old startMs comes back from the step's duration field,
                    // and the item is reinserted into the lane at startOffset.
                    case 1: {
                        MixLane lane = item.lane;
                        lane.items.remove(item);
                        lane.refresh();
                        item.startMs = editStep.duration;
                        item.measure();
                        mixLines.get(editStep.startOffset).addItem(item, false);
                        item.updateLayout();
                        mixGroupView.requestLayout();
                        break;
                    }
                    case 4: {
                        // Restores durationMs from the step's fadeOut field and reloads the
                        // waveform from sourceIndex. It then removes the second item the step
                        // holds and copies that item's fadeOut back.
                        item.durationMs = editStep.fadeOut;
                        item.loadWave(item.sourceIndex);
                        item.measure();
                        item.updateLayout();
                        MixItem target = editStep.target;
                        if (target != null) {
                            item.fadeOut = target.fadeOut;
                            MixLane lane = target.lane;
                            lane.items.remove(target);
                            lane.refresh();
                            mixGroupView.removeView(editStep.target.waveView);
                        }
                        break;
                    }
                    case 5://undo trim
                        // Matches the step written by setSelectedItemDuration: duration holds the
                        // old startMs, fadeIn the old sourceStartMs, and fadeOut the old
                        // durationMs.
                        item.startMs = editStep.duration;
                        item.sourceStartMs = editStep.fadeIn;
                        item.durationMs = editStep.fadeOut;
                        item.measure();
                        item.updateLayout();
                        mixGroupView.requestLayout();
                        break;
                    case 6://undo parms
                        // volumes holds scale, fadeIn and fadeOut, in that order.
                        float[] values = editStep.volumes;
                        item.scale = values[0];
                        item.fadeIn = values[1];
                        item.fadeOut = values[2];
                        break;
                    default:
                        // Any other type throws.
                        throw new IllegalThreadStateException("un know editStep.type");
                }
            }
            mixGroupView.refreshWaveData();
            // Every undo ends with nothing selected and playback paused.
            mixGroupView.clearSelection();
            mixGroupView.notifySelectionChanged();
        }
        refreshPlayback();
    }

    @Override
    public final void onAttachedToWindow() {
        // Replays the current state to the listener: selection with its limit duration, the
        // has-data flag, the step count, and whether any lane holds a clip.
        super.onAttachedToWindow();
        MixGroupView mixGroupView = groupView;
        MixItem item = mixGroupView.getSelectedMixItem();
        boolean hasData = item != null;
        if (dataStateListener != null) {
            dataStateListener.onSelectionChanged(hasData,item, mixGroupView.getLimitDuration());
        }
        updateHasDataState();
        if (dataStateListener != null) {
            dataStateListener.onStepCountChanged(mixGroupView.getStepCount());
        }
        updateEmptyState(mixGroupView.getMixLines());
    }

    public void setOnMixDataStateChangeListener(MixItemListener listener) {
        dataStateListener = listener;
    }

    /**
     * 轨道是否为空
     */
    public final void updateEmptyState(List<MixLane> list) {
        if (dataStateListener != null) {
            // An empty lane list reports no items.
            boolean isEmpty = true;
            for (MixLane mixLine : list) {
                if (!mixLine.items.isEmpty()) {
                    isEmpty = false;
                    break;
                }
            }
            dataStateListener.setHasItems(!isEmpty);
        }
    }

    /**
     * 是否选中了轨道中的某个点
     */
    public final void updateHasDataState() {
        if (dataStateListener != null) {
            boolean b = groupView.isSelectedItemAtPoint();
            // Notifies only when the value changes.
            if (b != hasMixData) {
                hasMixData = b;
                dataStateListener.setHasData(b);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.player_action_button) {
            MixPlaybackController controller = playback;
            if (controller.paused) {
                long startTime = controller.startTime;
                PollTask pollTask = controller.pollTask;
                Handler handler = controller.handler;
                // A startTime of 0 means a fresh run. startTime is the current time plus any
                // pending seekOffset, which is then cleared, and offset and pausedAt are reset.
                if (startTime == 0L) {
                    controller.pausedAt = 0L;
                    controller.offset = 0L;
                    controller.startTime = System.currentTimeMillis() + controller.seekOffset;
                    controller.seekOffset = 0L;
                    controller.paused = false;
                    controller.isStarted = true;
                    // Posting pollTask to the controller's handler starts the progress polling.
                    handler.post(pollTask);
                    MixSeekGroupView seekView = controller.seekView;
                    if (seekView != null) {
                        seekView.playButton.setImageResource(2131231119);
                    }
                } else {
                    controller.paused = false;
                    handler.post(pollTask);
                    // Adds the time spent paused to offset. Example: paused at 10000,
                    // resumed at 13000 with 2000 already stored gives 5000.
                    if (controller.pausedAt != 0L) {
                        long pausedDuration = controller.offset;
                        controller.offset = System.currentTimeMillis() - controller.pausedAt + pausedDuration;
                        controller.pausedAt = 0L;
                    }
                    MixSeekGroupView seekView = controller.seekView;
                    if (seekView != null) {
                        seekView.playButton.setImageResource(2131231119);
                    }
                }
            } else {
                // Pressing while playing pauses.
                controller.pause();
            }
        } else if (id == R.id.player_action_zoom_in) {
            int index = scalePlate.scaleIndex;
            // Zooming in moves to fewer seconds per tick. At the last index the button is disabled
            // and dimmed to 0.3 alpha, and zoom out is always re-enabled.
            if (index < scalePlate.scaleValues.length - 1) {
                scalePlate.scaleIndex = index + 1;
                scalePlate.buildTicks();
                scalePlate.invalidate();
            }
            // Called even at the limit; setScaleValue returns early when the value has not
            // changed.
            setScaleValue(scalePlate.getScaleValue());
            if (scalePlate.scaleIndex >= scalePlate.scaleValues.length - 1) {
                zoomInButton.setEnabled(false);
                zoomInButton.setAlpha(0.3f);
            }
            zoomOutButton.setEnabled(true);
            zoomOutButton.setAlpha(1f);
        } else if (id == R.id.player_action_zoom_out) {
            int index = scalePlate.scaleIndex;
            if (index > 0) {
                scalePlate.scaleIndex = index - 1;
                scalePlate.buildTicks();
                scalePlate.invalidate();
            }
            setScaleValue(scalePlate.getScaleValue());
            zoomInButton.setEnabled(true);
            zoomInButton.setAlpha(1f);
            if (scalePlate.scaleIndex <= 0) {
                zoomOutButton.setEnabled(false);
                zoomOutButton.setAlpha(0.3f);
            }
        }
    }

    private void setScaleValue(float scaleValue) {
        float oldValue = this.scaleValue;
        if (oldValue == scaleValue) return;
        this.scaleValue = scaleValue;
        refreshPlayback();
        groupView.setScaleValue(scaleValue);
        // Scales the scroll position by the old/new ratio: 600 px going from 1 to 0.5 gives 1200
        // px.
        int scrollX = (int) (scrollView.getScrollX() * (oldValue / scaleValue));
        requestLayout();
        // Posted, so it runs after this call returns and after the requested layout has been
        // queued.
        post(new ManageActivityAction(scrollX, 16, this));
    }

    public int getEditStackNameId(){
        return groupView.getEditStackNameId();
    }

    public void setSelectedItemVolume(float scale){
        MixGroupView mixGroupView = groupView;
        MixItem mixItem = mixGroupView.selectedItem;
        if(mixItem != null){
            // The snapshot is pushed before the change, so undo restores the earlier values.
            mixGroupView.pushEditAction(MixTrackInfo.create(mixItem,2131886585));
            mixGroupView.selectedItem.scale = scale;
            mixGroupView.refreshWaveData();
        }
    }

    public void setSelectedItemDuration(int newDuration,int timeStamp){
        MixGroupView mixGroupView = groupView;
        MixItem mixItem = mixGroupView.selectedItem;
        if(mixItem != null){
            // newDuration is the new start within the source in ms, clamped at 0, and timeStamp is
            // the new length. Nothing changes unless timeStamp > 0.
            newDuration = Math.max(0, newDuration);
            if(timeStamp > 0){
                MixItem itemz = mixGroupView.selectedItem;
                // These locals keep the old startMs, durationMs and sourceStartMs for the undo
                // step; their names do not match their contents.
                int itemDuration = itemz.startMs;
                int left = itemz.durationMs;
                int fadeOut = itemz.sourceStartMs;
                int startX = itemz.leftPx;
                // Shifts the left edge by the change in source start. Going from 1000 to 1500
                // moves it right by msToPx(500), so the audio that is kept stays at the same
                // timeline position.
                startX += mixGroupView.msToPx(newDuration - fadeOut);
                int fadeOff = mixGroupView.msToPx(newDuration);
                int timeStampPx = mixGroupView.msToPx(timeStamp);
                MixItem selectItem = mixGroupView.selectedItem;
                selectItem.sourceStartMs = newDuration;
                selectItem.durationMs = timeStamp;
                selectItem.widthPx = timeStampPx;
                // The layout width is set directly so the wave view matches the new length before
                // updateLayout.
                RelativeLayout.LayoutParams waveViewLayoutParams = (RelativeLayout.LayoutParams)selectItem.waveView.getLayoutParams();
                waveViewLayoutParams.width = timeStampPx;
                selectItem.loadWave(fadeOff);
                selectItem.setStart(startX);
                selectItem.updateLayout();
                MixItem newItem = mixGroupView.selectedItem;
                MixTrackInfo editInfo = new MixTrackInfo();
                // Type 5 is the step that undo reverses by restoring the three stored values.
                editInfo.type = 5;
                editInfo.index = 2131886186;
                editInfo.item = newItem;
                editInfo.duration = itemDuration;
                editInfo.fadeIn = fadeOut;
                editInfo.fadeOut = left;
                mixGroupView.pushEditAction(editInfo);
                mixGroupView.notifySelectionChanged();
                mixGroupView.refreshWaveData();
                mixGroupView.requestLayout();
            }
        }
    }

    public void setSelectedItemFadeIn(float fadeIn){
        MixGroupView mixGroupView = groupView;
        MixItem mixItem = mixGroupView.selectedItem;
        if(mixItem != null){
            mixGroupView.pushEditAction(MixTrackInfo.create(mixItem,2131886312));
            mixGroupView.selectedItem.fadeIn = fadeIn;
            mixGroupView.refreshWaveData();
        }
    }

    public void setSelectedItemFadeOut(float fadeOut){
        MixGroupView mixGroupView = groupView;
        MixItem mixItem = mixGroupView.selectedItem;
        if(mixItem != null){
            mixGroupView.pushEditAction(MixTrackInfo.create(mixItem,2131886313));
            mixGroupView.selectedItem.fadeOut = fadeOut;
            mixGroupView.refreshWaveData();
        }
    }

    /** Adds a clip of the file at the given timeline offset (same as {@link #addMixItem}). */
    public void load(int offset, int duration, String path) {
        addMixItem(offset, duration, path);
    }

    public void stopPlayback() {
        // Pauses through the same controller call that refreshPlayback uses.
        playback.pause();
    }
}
