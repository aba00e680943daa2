/*
 * Runnable that updates the subscription activity according to kind. Kind 0 sets the action
 * button's text and loading state from the first product detail and the purchases. Kind 1 starts
 * the refresh indicator and inflates one list view per purchase. Other kinds request product
 * details and existing purchases again.
 */
package app.subscription;

import android.view.LayoutInflater;
import android.view.View;

import com.dorvirix.billing.BaseSubActivity;

import donate.billing.Order;

import plans.PlanItem;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class SubscriptionRefreshRunnable implements RefreshRunnable {
	public final int kind;
	public final BaseSubActivity activity;
	public SubscriptionRefreshRunnable(BaseSubActivity activity,int kind) {
		this.kind=kind;
		this.activity=activity;
	}

	@Override
	public void run() {
		BaseSubActivity a=activity;
		switch (kind) {
			case 0:
			// Skipped once the activity is finishing or destroyed, because this can be posted to
			// the UI thread and run late.
			if (!a.isFinishing() && !a.isDestroyed()) {
				a.invalidateOptionsMenu();
				// Only the first skuDetails entry drives the button; a null or empty list means no
				// details have loaded yet.
				Order skuDetails = a.skuDetails != null && !a.skuDetails.isEmpty() ? (Order) a.skuDetails.get(0) : null;
				if (skuDetails == null) {
					a.actionButton.setText(R.string.action_refresh_status);
					a.setButtonLoading(true);
				} else if (skuDetails.renewing) {
					a.actionButton.setVisibility(View.VISIBLE);
					a.actionButton.setText(R.string.action_manage_subscription);
					a.setButtonLoading(false);
				} else if (a.purchases != null && !a.purchases.isEmpty()) {
					PlanItem selectedItem = a.selectedItem;
					if (selectedItem != null && selectedItem.sku.equals(skuDetails.sku)) {
						a.actionButton.setText(R.string.action_verify_purchase);
						a.setButtonLoading(true);
					} else {
						a.actionButton.setText(R.string.action_manage_subscription);
						a.setButtonLoading(false);
					}
				}
			}
			break;
			case 1:
			a.refreshHelper.setRefreshing(true);
			a.actionButton.setVisibility(View.VISIBLE);
			a.messageView.setVisibility(View.VISIBLE);
			if (a.skuDetails == null || a.skuDetails.isEmpty()) {
				a.setButtonLoading(true);
			}
			LayoutInflater inflater = LayoutInflater.from(a);
			// Appends one inflated view per purchase to listContainer before refreshItemViews
			// runs.
			for (int i = 0; i < a.purchases.size(); i++) {
				View root = inflater.inflate(a.getLayoutId2(), a.listContainer, false);
				a.listContainer.addView(root);
			}
			a.refreshItemViews();
			break;
			default:
			a.viewModel4.requestProductDetails(a.getProductList());
			a.viewModel4.queryExistingPurchases();
		}
	}
}
