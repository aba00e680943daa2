/*
 * Click handler for an AppDialog's buttons. Kind 0 marks the dialog as shown, dismisses it and
 * calls the activity's onComplete. Any other kind dismisses it, launches billing for the selected
 * plan's sku and records a tracking event.
 */
package app.subscription;

import android.view.View;

import com.dorvirix.billing.BaseSubActivity;

import dialog.AppDialog;

import app.events.EventCallbacks;

public final class DialogActionClickListener implements View.OnClickListener {
	public final int kind;
	public final BaseSubActivity activity;
	public final AppDialog dialog;
	public DialogActionClickListener(BaseSubActivity activity, AppDialog dialog, int kind) {
		this.kind=kind;
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		
		AppDialog d=dialog;
		 BaseSubActivity a=activity;
		
		int kind=this.kind;
		switch (kind) {
			case 0:
			a.dialogShown = true;
			d.dismiss();
			a.onComplete();
			break;
			default:
			d.dismiss();
            String selected = a.selectedItem.sku;
			// The label is stored on the activity before billing starts and is passed again to the
			// track call below.
			a.trackingLabel = "订阅_挽留";
			a.viewModel4.launchBillingFlow2(a, selected, null);
			EventCallbacks.instance
						  .track(1, selected, a.fromSource, -2, a.trackingLabel);
		}
		
		
	}
}
