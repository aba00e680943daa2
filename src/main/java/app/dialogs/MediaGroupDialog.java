/*
 * Builds a bottom sheet listing the items of a LocalMediaVM in a RecyclerView, with a close
 * button. Item clicks go to a PositionListener holding both this dialog and the view model, and
 * show and dismiss events go to DialogShowListener kind 1 and DismissListener kind 5. getItems is
 * called once, in the constructor.
 */
package app.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapters.MediaGroupAdapter;
import app.callbacks.DismissListener;
import helper.ActivityHelper;
import app.media2.PositionListener;
import app.player.listener.ViewClickListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalMediaVM;

public final class MediaGroupDialog extends ActivityHelper {

    public final BottomSheetDialog dialog;

    public MediaGroupDialog(FragmentActivity activity, LocalMediaVM LocalMediaVM) {
        // Inflated with no parent; the sheet supplies one when setContentView is called below.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_project_info, null);

        view.findViewById(R.id.btnClose).setOnClickListener(new ViewClickListener(this, 16));

        RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        MediaGroupAdapter adapter = new MediaGroupAdapter(activity);
        adapter.setItems(LocalMediaVM.getItems());
        adapter.listener = new PositionListener(4, this, LocalMediaVM);
        rv.setAdapter(adapter);
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        dialog.setDismissWithAnimation(true);
        dialog.setOnDismissListener(new DismissListener(this, 5));
        dialog.setOnShowListener(new DialogShowListener(this, 1));

        // The parent exists only after setContentView, so this step must follow it; the rounded
        // background is applied to that parent container, and any exception is printed rather than
        // stopping construction.
        try {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup viewGroup) {
                viewGroup.setBackgroundResource(R.drawable.dialog_round);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getDialogTitle() {
        return "Select-MediaGroupDialog";
    }
}
