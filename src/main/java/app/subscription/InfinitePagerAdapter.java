/*
 * ListAdapter for a looping banner pager. It reports Integer.MAX_VALUE items and maps each
 * position back onto the submitted list with a modulo, so scrolling never reaches an end. Each
 * item is inflated from the banner layout and shows the feature's icon and name.
 */
package app.subscription;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import donate.billing.Feature;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class InfinitePagerAdapter extends ListAdapter<Feature, RecyclerView.ViewHolder> {
	
	public InfinitePagerAdapter(androidx.recyclerview.widget.DiffUtil.ItemCallback<Feature> diffUtil) {
		super(diffUtil);
	}

	// Reports an endless count so the pager wraps around the real items.
	@Override
	public int getItemCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ImageTextViewHolder itemHolder=(ImageTextViewHolder) viewHolder;
		// The real list size from ListAdapter; it must be non-zero before binding, since position
		// % 0 throws ArithmeticException.
		int size = super.getItemCount();
		// With 3 features, position 7 binds item 7 % 3 = 1.
		Feature item=getItem(position % size);
		itemHolder.iconView.setImageResource(item.icon);
		itemHolder.titleView.setText(item.name);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(parent.getContext())
								  .inflate(R.layout.item_pro_banner_view_pager, parent, false);
		ImageTextViewHolder viewHolder = new ImageTextViewHolder(root);
		viewHolder.iconView = root.findViewById(R.id.image_view);
		viewHolder.titleView = root.findViewById(R.id.image_view_text);
		return viewHolder;
	}
		
}
