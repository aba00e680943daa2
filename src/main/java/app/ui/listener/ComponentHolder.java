package app.ui.listener;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import java.util.Locale;

import app.editor.MixEditListener;
import app.media.picker.MediaListFragment;
import app.mix.MixItem;
import app.mix.MixItemListener;
import media.player.MenuUpdateListener;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChangeVoiceActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplitActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;
import waveform.JumpCutListener;
import waveform.OnSectionChangedListener;

/**
 * Holds one component and answers for it; kind says which. 0: the play-state listener of
 * AudioPreviewActivity's player view (the view reaches the activity through delegate). 1: the
 * text formatter of ChangeVoiceActivity's seek bars. 2: SplitActivity's mix-state listener.
 * 3: VideoToAudioActivity's jump-cut indicator listener. 6: the expanded row of a source list
 * (delegate is its SliderViewHolder). 9: a media list's search box. The three-int constructor
 * wraps a float-PCM AudioTrack for the stem preview player.
 */
public final class ComponentHolder extends PickerHost
        implements MenuUpdateListener, MixItemListener, SearchView.OnQueryTextListener, JumpCutListener, OnSectionChangedListener,
        MixEditListener
{
    public final int kind;

    public ComponentHolder(Object delegate, int kind)
    {
        this.delegate = delegate;
        this.kind = kind;
    }

    /** A streaming stereo/mono float AudioTrack of bufferSize bytes. */
    public ComponentHolder(int sampleRate, int channels, int bufferSize)
    {
        this.kind = -1;
        int mask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, mask, AudioFormat.ENCODING_PCM_FLOAT);
        this.delegate = new AudioTrack(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                new AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(mask)
                        .setEncoding(AudioFormat.ENCODING_PCM_FLOAT).build(),
                Math.max(minSize, bufferSize), AudioTrack.MODE_STREAM, 0);
    }

    /** For the AudioTrack form: whether the track is playing. */
    public boolean isPlaying()
    {
        return delegate instanceof AudioTrack && ((AudioTrack) delegate).getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    // kind 1: ChangeVoiceActivity's bars run 0..100 around 50. The first bar sets the pitch,
    // -12..+12 semitones; the second the tempo and the third the speed, factors 0.5x..2x.
    @Override
    public String formatValue(TextSeekBar seekBar, int progress, boolean fromUser)
    {
        ChangeVoiceActivity activity = (ChangeVoiceActivity) delegate;
        if (seekBar == activity.firstSeekBar)
        {
            activity.position = (progress - 50) * 12f / 50f;
            return String.format(Locale.US, "%+.1f", activity.position);
        }
        float factor = (float) Math.pow(2, (progress - 50) / 50.0);
        if (seekBar == activity.secondSeekBar) activity.scaleA = factor;
        else activity.scaleB = factor;
        return String.format(Locale.US, "%.2fx", factor);
    }

    // kind 3: the indicator of the jump-cut view moved; the time label follows it.
    public void onIndicatorChanged(long timeMs, boolean fromUser)
    {
        updateTimeLabel(timeMs, fromUser);
    }

    // kind 3: the selected section changed; its start and length become the export range.
    @Override
    public void updateProgress(long durationMs)
    {
        if (kind != 3) return;
        VideoToAudioActivity activity = (VideoToAudioActivity) delegate;
        activity.startTime = activity.jumpCutView.getSectionStartTime();
        activity.endTime = durationMs;
    }

    @Override
    public void updateTimeLabel(long timeMs, boolean fromPlayback)
    {
        if (kind != 3) return;
        VideoToAudioActivity activity = (VideoToAudioActivity) delegate;
        if (activity.durationView != null)
        {
            activity.durationView.setText(TimeFormat.formatDuration(timeMs));
        }
        if (!fromPlayback && activity.videoView != null)
        {
            activity.videoView.seekTo(timeMs, false);
        }
    }

    // kind 2: SplitActivity's controls follow the mix view's state: split (save the segments)
    // while there are segments, revert while there are edit steps, cut while the playhead stands
    // inside the selected segment, cancel and delete while a segment is selected.
    @Override
    public void setToolsEnabled(boolean enabled)
    {
    }

    @Override
    public void onMixItemLoaded(boolean selected, MixItem mixItem, int[] bounds)
    {
        if (kind != 2) return;
        SplitActivity activity = (SplitActivity) delegate;
        activity.cancelView.setEnabled(selected);
        activity.applyView.setEnabled(selected);
    }

    @Override
    public void onEditStateChanged(boolean enabled)
    {
        if (kind != 2) return;
        ((SplitActivity) delegate).findViewById(R.id.cut).setEnabled(enabled);
    }

    @Override
    public void setUndoEnabled(boolean enabled)
    {
        if (kind != 2) return;
        MenuItem item = ((SplitActivity) delegate).revertMenuItem;
        if (item != null) item.setEnabled(enabled);
    }

    @Override
    public void onSelectionCountChanged(int count)
    {
        if (kind != 2) return;
        MenuItem item = ((SplitActivity) delegate).splitMenuItem;
        if (item != null) item.setEnabled(count > 0);
    }

    // kind 9: the search text filters the media list as it is typed.
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (kind == 9)
        {
            ((MediaListFragment) delegate).onQueryChanged(newText);
            return true;
        }
        return false;
    }
}
