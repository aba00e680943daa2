/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for that are in the stand-in's catalog (CATALOG: the app's plan ids with prices,
 * as a Play console would list them); purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase; a purchase flow of a product that a test recorded answers with it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	private static final List<TypedPurchase> TEST_PURCHASES = new ArrayList<TypedPurchase>();

	/** The products this stand-in sells: id -> {price in micros of USD, billing period or "" for one-time}. */
	public static final java.util.Map<String, Object[]> CATALOG = new java.util.LinkedHashMap<String, Object[]>();

	static {
		CATALOG.put("sub_monthly", new Object[]{2_990_000L, "P1M"});
		CATALOG.put("sub_quarterly", new Object[]{6_990_000L, "P3M"});
		CATALOG.put("sub_yearly", new Object[]{17_990_000L, "P1Y"});
		CATALOG.put("sub_yearly_sale", new Object[]{11_990_000L, "P1Y"});
		CATALOG.put("lifetime", new Object[]{29_990_000L, ""});
	}

	private final PurchasesUpdatedListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/** For tests only: the purchase answers later purchase queries of its product type. */
	public static void recordTestPurchase(String productType, Purchase purchase) {
		synchronized (TEST_PURCHASES) {
			TEST_PURCHASES.add(new TypedPurchase(productType, purchase));
		}
	}

	/** Whether a test's own call recorded a purchase with this token (the confirm-server stand-in asks). */
	public static boolean isTestPurchaseToken(String token) {
		return token != null && hasToken(token);
	}

	/** For tests only. */
	public static void clearTestPurchases() {
		synchronized (TEST_PURCHASES) {
			TEST_PURCHASES.clear();
		}
	}

	private static BillingResult result(int code, String message) {
		return new BillingResult(code, message);
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		ready = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
			}
		});
	}

	public void endConnection() {
		ready = false;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
		final List<ProductDetails> list = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product p : params.products) {
			Object[] entry = CATALOG.get(p.productId);
			if (entry == null) continue;
			boolean oneTime = ((String) entry[1]).isEmpty();
			if (oneTime != ProductType.INAPP.equals(p.productType)) continue;
			list.add(new ProductDetails(p.productId, p.productType, (Long) entry[0], (String) entry[1]));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list);
			}
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
		final List<Purchase> list = new ArrayList<Purchase>();
		synchronized (TEST_PURCHASES) {
			for (TypedPurchase tp : TEST_PURCHASES) {
				if (tp.productType.equals(params.productType)) list.add(tp.purchase);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
			}
		});
	}

	/**
	 * No Play store here: a purchase flow ends as if the user closed it, unless a test's own call
	 * (recordTestPurchase) recorded a purchase of that product: then the flow answers with it.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final List<Purchase> bought = new ArrayList<Purchase>();
		synchronized (TEST_PURCHASES) {
			for (BillingFlowParams.ProductDetailsParams p : params.products) {
				for (TypedPurchase tp : TEST_PURCHASES) {
					if (tp.purchase.getProducts().contains(p.productDetails.getProductId())) bought.add(tp.purchase);
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (bought.isEmpty()) {
					listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Play Billing is not available"), null);
				} else {
					listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
				}
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
		final int code = hasToken(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onAcknowledgePurchaseResponse(result(code, ""));
			}
		});
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
		final int code = hasToken(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onConsumeResponse(result(code, ""), params.purchaseToken);
			}
		});
	}

	private static boolean hasToken(String token) {
		synchronized (TEST_PURCHASES) {
			for (TypedPurchase p : TEST_PURCHASES) {
				if (p.purchase.getPurchaseToken().equals(token)) return true;
			}
		}
		return false;
	}

	private static final class TypedPurchase {
		final String productType;
		final Purchase purchase;

		TypedPurchase(String productType, Purchase purchase) {
			this.productType = productType;
			this.purchase = purchase;
		}
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_TIMEOUT = -3;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}
}
