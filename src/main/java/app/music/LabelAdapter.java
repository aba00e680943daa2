/*
 * Shows MusicLabel entries as tiles, each with a name and an icon loaded by Glide. Tapping a tile
 * opens MusicListActivity for that label through OpenMusicListClickListener. The fields items,
 * inflater, activity and itemWidth are assigned from outside. items and inflater must be non-null
 * before RecyclerView asks for the count or creates views, and activity must be set before any
 * tile is tapped.
 */
package app.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.model.MusicLabel;

import com.bumptech.glide.Glide;
import com.dorvirix.musiclib.R;

import java.util.ArrayList;

public final class LabelAdapter extends RecyclerView.Adapter {
    /**
     * Tile width applied to each created row; 0 keeps the width given by the layout.
     */
    public int itemWidth;
    public LayoutInflater inflater;
    public FragmentActivity activity;
    public ArrayList items;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LabelViewHolder myholder = (LabelViewHolder) holder;
        // An out-of-range position leaves the holder untouched, so it keeps the text, icon and
        // click listener from its previous binding.
        if (position >= 0 && position < this.items.size()) {
            MusicLabel label = (MusicLabel) this.items.get(position);
            myholder.nameView.setText(label.name);
            ImageView imageView = myholder.iconView;
            String url = label.iconUrl;
            Context context = myholder.itemView.getContext();
            // Glide loads the URL asynchronously into the image view, tied to the lifecycle of the
            // row's context.
            Glide.with(context).load(url).into(imageView);
            // A new listener is created on every bind, so a recycled tile always opens the label
            // it currently shows.
            myholder.itemView.setOnClickListener(new OpenMusicListClickListener(this, label));
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.layout_main_music_label;
        View view = inflater.inflate(layoutId, parent, false);
        LabelViewHolder holder = new LabelViewHolder(view);
        int width = this.itemWidth;
        // The width override needs LayoutParams on the new view; inflating with a parent and
        // attachToRoot false supplies them.
        if (width != 0) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
            }
        }
        // The holder's views are filled here, after its constructor runs, so a LabelViewHolder is
        // usable only after this method returns.
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.iconView = (ImageView) view.findViewById(R.id.ic_label);
        return holder;
    }
}
