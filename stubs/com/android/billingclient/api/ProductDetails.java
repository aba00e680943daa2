/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for (the app's SKU list); purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Play knows the prices; this stand-in does not, so every price is 0 with an empty display text.
 */
public final class ProductDetails {
	private final String productId;
	private final String productType;

	ProductDetails(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public String getTitle() {
		return productId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return BillingClient.ProductType.SUBS.equals(productType)
				? Collections.singletonList(new SubscriptionOfferDetails(productId)) : null;
	}

	@Override
	public String toString() {
		return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
	}

	public static final class OneTimePurchaseOfferDetails {
		public String getFormattedPrice() {
			return "";
		}

		public long getPriceAmountMicros() {
			return 0L;
		}

		public String getPriceCurrencyCode() {
			return "USD";
		}
	}

	public static final class SubscriptionOfferDetails {
		private final String offerToken;

		SubscriptionOfferDetails(String productId) {
			this.offerToken = "offer:" + productId;
		}

		public String getOfferToken() {
			return offerToken;
		}

		public PricingPhases getPricingPhases() {
			return new PricingPhases();
		}
	}

	public static final class PricingPhases {
		public List<PricingPhase> getPricingPhaseList() {
			return Collections.singletonList(new PricingPhase());
		}
	}

	public static final class PricingPhase {
		public String getFormattedPrice() {
			return "";
		}

		public long getPriceAmountMicros() {
			return 0L;
		}

		public String getPriceCurrencyCode() {
			return "USD";
		}

		public String getBillingPeriod() {
			return "";
		}
	}
}
