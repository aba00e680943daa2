/*
 * Lists source files with an inline player: only the row at selectedPosition expands to show a
 * seek slider and play/pause icon, and the others stay collapsed. Playback lives in the
 * PlaybackStateHandler held in owner.data. Binding the selected row wires a completion callback
 * into that handler and stores a ComponentHolder for the row in owner.cache. Tapping the icon of
 * the expanded row toggles pause and resume, and tapping any other row posts a
 * ManageActivityAction for its position. Releasing the slider seeks the player to the slider's
 * value.
 */
package app.adapters;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;

import app.chord.view.DurationLabeler;
import app.core2.AdNetworkTracker;
import app.download2.FileUtils;
import app.media2.PositionListener;
import app.actions.ManageActivityAction;
import app.ui.listener.ComponentHolder;
import media.player.PlaybackStateHandler;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public final class SourceListAdapter extends BaseTaskAdapter implements Slider.OnSliderTouchListener {

    public final AdNetworkTracker owner;
    /**
     * -1 means no row is expanded; only the row whose position equals this index shows the player
     * controls.
     */
    public int selectedPosition = -1;

    public SourceListAdapter(AdNetworkTracker owner) {
        super(new DiffCallback(0));
        this.owner = owner;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        SliderViewHolder svh = (SliderViewHolder) holder;
        SourceItem item = (SourceItem) getItem(position);
        svh.labelText.setText(FileUtils.getFileNameWithoutExtension(item.getPath()));
        DurationLabeler.instance.showDuration(svh.valueText, item);
        svh.minText.setText(Formatter.formatFileSize(svh.minText.getContext(), item.getSize()));
        svh.maxText.setText(FileUtils.getExtensionAfterDot(item.getPath()));
        // Removing before adding keeps a recycled slider from holding this listener twice, which
        // would seek twice per release.
        svh.slider.removeOnSliderTouchListener(this);
        svh.slider.addOnSliderTouchListener(this);
        if (position == selectedPosition) {
            svh.container.setVisibility(View.VISIBLE);
            // The expanded row is reset to 0 and 00:00 on every bind, whatever the player's
            // current position.
            svh.slider.setValue(0);
            svh.unitText.setText("00:00");
            PlaybackStateHandler stateHandler = (PlaybackStateHandler) owner.data;
            // A null player counts as not playing, so the row then shows the icon used for the
            // stopped state.
            if (stateHandler.player != null && stateHandler.player.isPlaying()) {
                svh.iconView.setImageResource(2131231119);
            } else {
                svh.iconView.setImageResource(2131231118);
            }

            ((PlaybackStateHandler) owner.data).completionCallback = new PositionListener(3, this, svh);
            // Together with the completion callback set just above, this points the handler and
            // owner at the holder now being bound, replacing any earlier one.
            owner.cache = new ComponentHolder(svh, 6);
            // The icon click is bound only on the expanded row.
            bindClickListener(svh.iconView, svh);

        } else {

            svh.iconView.setImageResource(2131231118);
            // GONE removes the player area from layout, so collapsed rows take less height.
            svh.container.setVisibility(View.GONE);
        }
    }

    @Override
    public void dispatchChildClick(View view, RecyclerView.ViewHolder holder, int position, Object data) {
        SliderViewHolder svh = (SliderViewHolder) holder;
        SourceItem item = (SourceItem) data;
        // On the expanded row only the icon view reacts; a click elsewhere on that row does
        // nothing.
        if (position == selectedPosition) {
            if (2131361949 == view.getId()) {
                PlaybackStateHandler stateHandler = (PlaybackStateHandler) owner.data;
                // When playing, the player is paused, the paused flag is set, and the icon is
                // swapped to match.
                if (stateHandler.player != null && stateHandler.player.isPlaying()) {
                    if (stateHandler.player != null)
                        stateHandler.player.pause();
                    stateHandler.paused = true;
                    svh.iconView.setImageResource(2131231118);
                } else {
                    // When not playing, a set paused flag means resume and clear the flag;
                    // otherwise restart is called on a non-null player that is not playing.
                    if (stateHandler.paused) {
                        stateHandler.player.resume();
                        stateHandler.paused = false;
                    } else {
                        if (stateHandler.player != null) {
                            if (!stateHandler.player.isPlaying()) {
                                stateHandler.player.restart();
                            }
                        }
                    }
                    svh.iconView.setImageResource(2131231119);
                }
            }
        } else {
            // A click on any other row posts a ManageActivityAction with that position and 4 to
            // the view's queue, so it runs after the current event.
            view.post(new ManageActivityAction(position, 4, this));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558541, parent, false);
        SliderViewHolder sliderViewHolder = new SliderViewHolder(view);
        sliderViewHolder.labelText = (TextView) view.findViewById(2131361956);
        sliderViewHolder.iconView = (ImageView) view.findViewById(2131361949);
        sliderViewHolder.valueText = (TextView) view.findViewById(2131361952);
        sliderViewHolder.minText = (TextView) view.findViewById(2131361955);
        sliderViewHolder.maxText = (TextView) view.findViewById(2131361953);
        sliderViewHolder.container = (View) view.findViewById(2131362518);
        // The unit text and slider are looked up inside the container, the part that is hidden
        // while the row is collapsed.
        sliderViewHolder.unitText = (TextView) sliderViewHolder.container.findViewById(2131361954);
        sliderViewHolder.slider = (Slider) sliderViewHolder.container.findViewById(2131361951);
        return sliderViewHolder;
    }

    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {
    }

    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        // The float value is truncated to long before seeking, so 1234.9 becomes 1234.
        long newValue = (long) slider.getValue();
        PlaybackStateHandler stateHandler = (PlaybackStateHandler) this.owner.data;
        stateHandler.seekAndPlay(newValue, true);
    }
}
