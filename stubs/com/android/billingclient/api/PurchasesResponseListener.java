/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for (the app's SKU list); purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
