package app.media2;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ListAdapter;

import com.google.android.material.slider.Slider;

import java.util.List;

import app.adapters.OnItemActionListener;
import app.adapters.SliderViewHolder;
import app.adapters.TrackAdapter;
import app.dialogs.MediaGroupDialog;
import app.media.picker.MediaListFragment;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaGroup;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.EditTrackVM;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalMediaVM;

/**
 * Item and position callbacks of the lists; kind says whose. 1: TaskTracksActivity's track rows
 * (the icon mutes or unmutes a stem, the slider sets its level). 3: playback position of the
 * expanded source row (arg is its SliderViewHolder). 4: a pick in MediaGroupDialog (arg is the
 * LocalMediaVM). 5: the created stem tracks of ResultFragment (arg is the list adapter).
 * 6: a pick in a media picker list (arg is the hosting activity).
 */
public final class PositionListener implements OnItemActionListener, Observer<Object>
{
    public final int kind;
    public final Object owner;
    public final Object arg;

    public PositionListener(int kind, Object owner, Object arg)
    {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void onItemAction(View view, int position, Object item)
    {
        switch (kind)
        {
            case 1:
            {
                TaskTracksActivity activity = (TaskTracksActivity) owner;
                TaskTrack track = (TaskTrack) item;
                if (activity.player == null || activity.player.player == null) break;
                if (view instanceof Slider)
                {
                    activity.player.player.setChannelVolume(track.progress, position);
                    break;
                }
                // The icon mutes or unmutes the stem: a muted stem leaves the view model's
                // trackList (the rows the adapter shows checked, and what save mixes). The last
                // stem still playing can't be muted.
                List checked = ((EditTrackVM) activity.viewModel).trackList;
                boolean muting = checked.contains(track);
                if (activity.player.player.setChannelEnabled(position, !muting))
                {
                    if (muting) checked.remove(track);
                    else checked.add(track);
                    ((TrackAdapter) arg).notifyItemChanged(position);
                }
                break;
            }
            case 4:
            {
                ((LocalMediaVM) arg).setMediaGroup((MediaGroup) item);
                ((MediaGroupDialog) owner).dialog.dismiss();
                break;
            }
            case 6:
            {
                MediaListFragment fragment = (MediaListFragment) owner;
                if (fragment.viewModel2 != null)
                {
                    // Several may be picked: a tap checks or unchecks the row, confirm goes on.
                    // Otherwise the tapped file goes straight to the tool.
                    if (fragment.viewModel2.splitting)
                    {
                        fragment.viewModel2.toggleItem((SourceItem) item);
                    }
                    else
                    {
                        fragment.viewModel2.selectItem((Activity) arg, (SourceItem) item);
                    }
                    fragment.adapter.notifyItemChanged(position);
                }
                break;
            }
            default:
                break;
        }
    }

    /** kind 5: the stem tracks created by the session are listed. */
    @Override
    public void onChanged(Object value)
    {
        if (kind == 5)
        {
            ((ListAdapter) arg).submitList(value == null ? null : new java.util.ArrayList<>((List) value));
        }
    }

    /** kind 3: the expanded row's slider and time label follow playback. */
    public void onPositionChanged(long positionMs)
    {
        if (kind != 3) return;
        SliderViewHolder holder = (SliderViewHolder) arg;
        float value = Math.max(holder.slider.getValueFrom(), Math.min(holder.slider.getValueTo(), positionMs));
        holder.slider.setValue(value);
        holder.unitText.setText(TimeFormat.formatTime(positionMs));
    }

    /** kind 3: playback ended; the row shows the play icon again at the stored position. */
    public void onPlaybackEnd(long positionMs)
    {
        if (kind != 3) return;
        ((SliderViewHolder) arg).iconView.setImageResource(2131231118);
        onPositionChanged(positionMs);
    }
}
