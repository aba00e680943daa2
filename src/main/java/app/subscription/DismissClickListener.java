/*
 * Click handler that dismisses its AppDialog; both kind branches do the same, so kind does not
 * change the result.
 */
package app.subscription;

import android.view.View;

import dialog.AppDialog;

public final class DismissClickListener implements View.OnClickListener {
	public final int kind;
	public final AppDialog dialog;
	public DismissClickListener(AppDialog dialog, int kind) {
		this.kind=kind;
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		AppDialog d=dialog;
		int kind=this.kind;
		switch (kind) {
			case 0:
				d.dismiss();
				break;
			default:
			d.dismiss();
		}
	}
}
