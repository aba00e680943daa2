/*
 * Looks up every child view of a source row once, in the constructor, so binding needs no further
 * findViewById calls.
 */
package app.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SourceDateHolder extends RecyclerView.ViewHolder {

    /**
     * Each holder has its own formatter in the device's default locale; the pattern gives
     * year/month/day and 24-hour time to the minute.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

    public final CheckBox checkBox;
    public final ImageView thumbnail;
    public final ImageView menuButton;
    public final TextView titleText;
    public final ImageView badge;
    public final View divider;
    public final TextView durationText;
    public final TextView sizeText;

    public SourceDateHolder(View view) {
        super(view);

        checkBox = view.findViewById(2131362089);
        thumbnail = view.findViewById(2131362086);
        menuButton = view.findViewById(2131362085);
        titleText = view.findViewById(2131362088);
        divider = view.findViewById(2131362091);
        durationText = view.findViewById(2131362090);
        sizeText = view.findViewById(2131362093);
        badge = view.findViewById(2131362082);
    }
}
