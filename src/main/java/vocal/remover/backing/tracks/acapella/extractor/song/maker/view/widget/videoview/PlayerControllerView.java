/*
 * Inflates the player controller layout into this LinearLayout and keeps its play icon, time
 * label, seek bar and container, with the play icon shown at the start. setMaxProgress writes the
 * formatted duration into the time label and fixes the seek bar's range at 0 to 100, so progress
 * is set as a percentage, not in milliseconds.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview;

import util.TimeFormat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import playback.ControllerViewListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public class PlayerControllerView extends LinearLayout implements View.OnClickListener {

    public final ImageView iconView;
    public final TextView timeView;
    public final SeekBar progressBar;
    public final LinearLayout container;

    public PlayerControllerView(Context context) {
        this(context, null);
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout's views to this view, so the findViewById calls below find them
        // inside it.
        inflate(context, R.layout.layout_player_controller_view, this);
        container = findViewById(R.id.container);
        iconView = findViewById(R.id.playIcon);
        TextView nameTextView = findViewById(R.id.label);
        timeView = findViewById(R.id.time);
        progressBar = findViewById(R.id.progress);
        iconView.setImageResource(R.drawable.ic_player_play);
        // Taps anywhere on the container are delivered to onClick.
        container.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        v.getId();
    }

    public void setControllerViewListener(ControllerViewListener listener) {
        
    }

    public void setMaxProgress(long duration) {
        timeView.setText(TimeFormat.formatDuration(duration));
        progressBar.setMax(100);
    }
}
