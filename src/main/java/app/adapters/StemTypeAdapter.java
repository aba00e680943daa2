package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.StemType;

/**
 * The separation choices as single-choice rows; the row at selectedPosition (-1 = none) is
 * checked. A tap goes to listener with the row's StemType.
 */
public final class StemTypeAdapter extends ListAdapter<StemType, StemTypeAdapter.Holder> {
    /** Told which row was tapped. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object item);
    }

    public int selectedPosition = -1;
    public OnItemClickListener listener;

    public StemTypeAdapter(DiffUtil.ItemCallback callback) {
        super(callback);
    }

    public void setItems(List items) {
        submitList(items == null ? null : new ArrayList<StemType>(items));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StemType type = getItem(position);
        CheckedTextView text = (CheckedTextView) holder.itemView;
        // The pro types say so; choosing one asks an unpaid user to pay.
        text.setText(type.isPro ? type.title + "  (PRO)" : type.title);
        text.setChecked(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(v, at, getItem(at));
            }
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }
}
