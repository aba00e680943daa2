package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog, built by {@link ActivityDialogBuilder}. controller.actionView is the
 * positive button once the dialog is shown (null when it has none).
 */
public class AppDialog extends AlertDialog {

    /** The views of the shown dialog that callers reach into. */
    public static final class Controller {
        public View actionView;
    }

    public final Controller controller = new Controller();

    public AppDialog(Context context) {
        super(context);
    }

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Replaces the dialog's message text. */
    public void setText(String text) {
        setMessage(text);
    }

    public void updateMessage(String text) {
        setMessage(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.actionView = getButton(DialogInterface.BUTTON_POSITIVE);
    }
}
