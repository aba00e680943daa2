/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for (the app's SKU list); purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	final String productType;

	private QueryPurchasesParams(String productType) {
		this.productType = productType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String productType;

		public Builder setProductType(String productType) {
			this.productType = productType;
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams(productType);
		}
	}
}
