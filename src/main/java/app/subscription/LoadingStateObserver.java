/*
 * Observer of a loading flag on the subscription activity. Kind 0 ignores the value and ends the
 * pull-to-refresh. Other kinds show the progress bar while loading; when loading ends they hide it
 * and post a kind-0 SubscriptionRefreshRunnable to update the action button.
 */
package app.subscription;

import android.view.View;

import androidx.lifecycle.Observer;

import com.dorvirix.billing.BaseSubActivity;

public final class LoadingStateObserver implements Observer<Boolean> {
	public final int kind;
	public final BaseSubActivity activity;
	public LoadingStateObserver(BaseSubActivity activity, int kind) {
		this.kind=kind;
		this.activity=activity;
	}

	@Override
	public void onChanged(Boolean loading) {
		BaseSubActivity a=activity;
		int kind=this.kind;
		switch (kind) {
			case 0:
			a.refreshHelper.finishRefresh();
			break;
			default:
				if (loading) {
					a.setButtonLoading(false);
					a.progressBar.setVisibility(View.VISIBLE);
				} else {
					a.progressBar.setVisibility(View.INVISIBLE);
					a.runOnUiThread(new SubscriptionRefreshRunnable(a, 0));
				}
		}
		
		
		
	}
}
