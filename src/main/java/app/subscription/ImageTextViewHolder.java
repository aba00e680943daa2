/*
 * RecyclerView holder whose icon and title views start null and are assigned by the adapter after
 * inflation.
 */
package app.subscription;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageTextViewHolder extends RecyclerView.ViewHolder {
	
	public ImageView iconView;
	public TextView titleView;

	public ImageTextViewHolder(View view) {
		super(view);
	}
}
