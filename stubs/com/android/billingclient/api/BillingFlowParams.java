/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for (the app's SKU list); purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
	final List<ProductDetailsParams> products;

	private BillingFlowParams(List<ProductDetailsParams> products) {
		this.products = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> products = new ArrayList<ProductDetailsParams>();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
			this.products = new ArrayList<ProductDetailsParams>(products);
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(products);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails productDetails;
		final String offerToken;

		private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
			this.productDetails = productDetails;
			this.offerToken = offerToken;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails productDetails;
			private String offerToken;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			public Builder setOfferToken(String offerToken) {
				this.offerToken = offerToken;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails, offerToken);
			}
		}
	}
}
