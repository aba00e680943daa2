/*
 * Collects an alert dialog's settings in fields and turns them into an AppDialog. The setters only
 * store values and return the builder for chaining. create() copies each value that was set onto a
 * new dialog, and show() does the same and then shows it. The resource-id overloads resolve their
 * text through the context when they are called, not at create().
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds an {@link AppDialog} for an activity: title, message or custom view, up to three
 * buttons (each dismisses the dialog after its listener ran), cancelable and dismiss listener.
 */
public class ActivityDialogBuilder {
    /**
     * Supplies the resource text and becomes the context of every dialog created.
     */
    public final Context context;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private CharSequence positiveText, negativeText, neutralText;
    private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
    /**
     * Defaults to true, so dialogs close on back and on a touch outside unless this is changed.
     */
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    public ActivityDialogBuilder(Context context) {
        this.context = context;
    }

    public ActivityDialogBuilder setTitle(int resId) {
        // getText keeps any styling of the resource string, unlike a plain String lookup.
        this.title = context.getText(resId);
        return this;
    }

    public ActivityDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public ActivityDialogBuilder setMessage(int resId) {
        this.message = context.getText(resId);
        return this;
    }

    public ActivityDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ActivityDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public ActivityDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(resId), listener);
    }

    public ActivityDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ActivityDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(resId), listener);
    }

    public ActivityDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public ActivityDialogBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getText(resId), listener);
    }

    public ActivityDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
        return this;
    }

    public ActivityDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ActivityDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public ActivityDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /**
     * Each call makes a fresh dialog from the current fields, so one builder can produce several
     * dialogs.
     */
    public AppDialog create() {
        AppDialog dialog = new AppDialog(context);
        // Only values that were set are applied; a null title or message leaves the dialog without
        // one.
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (view != null) {
            dialog.setView(view);
        }
        // A button is added only when its text is set; a listener passed with null text is
        // dropped.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        if (neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
        }
        // The one flag controls both cancelling with the back key and cancelling by a touch
        // outside the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    /**
     * Builds through create(), so it applies the same fields; the returned dialog is already
     * showing.
     */
    public AppDialog show() {
        AppDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
