package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaGroup;

/**
 * The media folders: name and file count per row. A tap hands the folder to listener.
 */
public final class MediaGroupAdapter extends RecyclerView.Adapter<MediaGroupAdapter.Holder> {
    public final Context context;
    public final ArrayList items = new ArrayList();
    public OnItemActionListener listener;

    public MediaGroupAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaGroup group = (MediaGroup) items.get(position);
        holder.name.setText(group.getGroupName());
        List files = group.getMediaItems();
        holder.count.setText(String.valueOf(files == null ? 0 : files.size()));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemAction(v, at, items.get(at));
            }
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView count;

        public Holder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
            count = view.findViewById(android.R.id.text2);
        }
    }
}
