/*
 * A bottom-sheet dialog with a fixed frame of title, content container, Confirm and Cancel
 * buttons, into which each caller places its own content view. Cancel cancels the sheet; Confirm
 * posts a task that calls callback.onConfirmed and then dismisses, so the callback runs on a later
 * main-loop pass, after dismiss() has been called. Only setContentView(View) is usable; the other
 * two overloads throw.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class BottomSheetBase extends BottomSheetDialog implements View.OnClickListener {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TextView title;
    public final FrameLayout container;
    /**
     * Called through DialogCleanupRunnable when Confirm is tapped; may stay null.
     */
    public VolumeCallback callback;

    public BottomSheetBase(Activity activity) {
        super(activity, R.style.BottomSheetDialogTheme);
        // Goes to the superclass because this class's own setContentView(int) throws; the frame
        // must be set before the findViewById calls below.
        super.setContentView(R.layout.dialog_bottom_sheet);
        title = findViewById(R.id.dialogTitle);
        container = findViewById(R.id.dialogContainer);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        // Posted to the title view so the window's decor background is cleared once the view is
        // attached.
        title.post(new DialogCleanupRunnable(this, 1));
    }

    // Inflates the given layout into the content container and shows it there
    public final View inflateContent(int layoutResId) {
        // The container is passed only for layout parameters; attachToRoot is false because
        // setContentView adds the view itself.
        View view = getLayoutInflater().inflate(layoutResId, container, false);
        setContentView(view);
        return view;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            cancel();
        } else if (id == R.id.btnConfirm) {
            mainHandler.post(new DialogCleanupRunnable(this, 0));
            dismiss();
        }
    }

    @Override
    public final void setContentView(View view) {
        // Replacing rather than appending keeps at most one content view in the container.
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        title.setText(charSequence);
    }

    @Override
    public final void setTitle(int resId) {
        title.setText(resId);
    }

    @Override
    public final void setContentView(int layoutResID) {
        throw new IllegalStateException("no override");
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new IllegalStateException("no override");
    }
}
