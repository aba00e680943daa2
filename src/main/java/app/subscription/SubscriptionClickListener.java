/*
 * Click handler for the subscription screen, chosen by kind. Kind 0 runs the activity's back
 * handling, and kinds 1 and 2 open the privacy policy and terms pages. Any other kind starts
 * billing for the selected plan.
 */
package app.subscription;

import android.view.View;

import com.dorvirix.billing.BaseSubActivity;

import app.events.EventCallbacks;

import helper.ActivityHelper;

import plans.PlanItem;

import util.TimeFormat;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class SubscriptionClickListener implements View.OnClickListener {
	public final int kind;
	public final BaseSubActivity activity;
	public SubscriptionClickListener(BaseSubActivity activity, int kind) {
		this.kind=kind;
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		BaseSubActivity a=activity;
		switch (kind) {
			case 0:
			a.handleBackPress();
			break;	
			case 1:
			ActivityHelper.openUrl(a, a.getString(R.string.text_privacy_policy),
					"https://static.example/removevocal/privacy/gp_index.html?lang=" + TimeFormat.getLocale(a).getLanguage());
			break;
			case 2:
			ActivityHelper.openUrl(a, a.getString(R.string.text_terms_of_service),
					"https://static.example/removevocal/tos/gp_index.html?lang=" + TimeFormat.getLocale(a).getLanguage());
			break;
			default:
			PlanItem selectedSku = a.selectedItem;
			// Nothing happens until a plan is selected. The label is set first so the track call
			// records the same value.
			if (selectedSku != null) {
				a.trackingLabel = "订阅_订阅按钮";
				String sku = selectedSku.sku;
				a.viewModel4.launchBillingFlow2(a, sku, null);
				EventCallbacks.instance
				              .track(1, sku, a.fromSource, -2, a.trackingLabel);
			}
	
		}
	}
}
