/*
 * Holder whose title and subtitle views are assigned after construction by TextListAdapter's
 * onCreateViewHolder.
 */
package app.subscription;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView;
	public TextView subtitleView;

	public TextViewHolder(View itemView) {
		super(itemView);
	}
}
