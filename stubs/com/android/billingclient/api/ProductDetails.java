/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for that are in the stand-in's catalog (BillingClient.CATALOG, with prices);
 * purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A product of the stand-in's catalog (BillingClient.CATALOG): its price in micros of USD and, for
 * a subscription, its billing period (ISO 8601, "P1M", "P1Y").
 */
public final class ProductDetails {
	private final String productId;
	private final String productType;
	private final long priceMicros;
	private final String billingPeriod;

	ProductDetails(String productId, String productType, long priceMicros, String billingPeriod) {
		this.productId = productId;
		this.productType = productType;
		this.priceMicros = priceMicros;
		this.billingPeriod = billingPeriod;
	}

	static String format(long micros) {
		return String.format(java.util.Locale.US, "$%.2f", micros / 1_000_000.0);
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
		return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(priceMicros) : null;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return BillingClient.ProductType.SUBS.equals(productType)
				? Collections.singletonList(new SubscriptionOfferDetails(productId, priceMicros, billingPeriod)) : null;
	}

	@Override
	public String toString() {
		return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
	}

	public static final class OneTimePurchaseOfferDetails {
		private final long micros;

		OneTimePurchaseOfferDetails(long micros) {
			this.micros = micros;
		}

		public String getFormattedPrice() {
			return format(micros);
		}

		public long getPriceAmountMicros() {
			return micros;
		}

		public String getPriceCurrencyCode() {
			return "USD";
		}
	}

	public static final class SubscriptionOfferDetails {
		private final String offerToken;
		private final PricingPhase phase;

		SubscriptionOfferDetails(String productId, long micros, String period) {
			this.offerToken = "offer:" + productId;
			this.phase = new PricingPhase(micros, period);
		}

		public String getOfferToken() {
			return offerToken;
		}

		public PricingPhases getPricingPhases() {
			return new PricingPhases(phase);
		}
	}

	public static final class PricingPhases {
		private final PricingPhase phase;

		PricingPhases(PricingPhase phase) {
			this.phase = phase;
		}

		public List<PricingPhase> getPricingPhaseList() {
			return Collections.singletonList(phase);
		}
	}

	public static final class PricingPhase {
		private final long micros;
		private final String period;

		PricingPhase(long micros, String period) {
			this.micros = micros;
			this.period = period;
		}

		public String getFormattedPrice() {
			return format(micros);
		}

		public long getPriceAmountMicros() {
			return micros;
		}

		public String getPriceCurrencyCode() {
			return "USD";
		}

		public String getBillingPeriod() {
			return period;
		}
	}
}
