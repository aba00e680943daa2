/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for (the app's SKU list); purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase.
 */
package com.android.billingclient.api;

public final class BillingResult {
	private final int responseCode;
	private final String debugMessage;

	BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return debugMessage;
	}

	@Override
	public String toString() {
		return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
	}
}
