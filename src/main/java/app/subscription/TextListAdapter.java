/*
 * RecyclerView adapter that shows a list of LabelPair rows. With hideSubtitle set, rows use the
 * plain text layout and only the title is bound. Otherwise rows use the inset layout, and the
 * subtitle shows the pair's value as a string resource.
 */
package app.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class TextListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final ArrayList<LabelPair> items;
	public final boolean hideSubtitle;

	public TextListAdapter(ArrayList<LabelPair> data, boolean hideSubtitle) {
		this.items = data;
		this.hideSubtitle = hideSubtitle;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final TextViewHolder viewHolder = (TextViewHolder) holder;
		LabelPair item = items.get(position);
		// The int overload of setText resolves labelRes as a string resource id.
		viewHolder.titleView.setText(item.labelRes);
		if (!hideSubtitle) {
			viewHolder.subtitleView.setText(item.value);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		// The layout is chosen once per adapter, so all rows share a single view type.
		View root = LayoutInflater.from(context).inflate(hideSubtitle ? R.layout.item_text : R.layout.item_text_inset,
				parent, false);
		TextViewHolder viewHolder = new TextViewHolder(root);
		viewHolder.titleView = root.findViewById(R.id.text_view);
		// subtitleView is used only when hideSubtitle is false, so the plain layout need not
		// provide label_view.
		viewHolder.subtitleView = root.findViewById(R.id.label_view);
		return viewHolder;
	}
}
