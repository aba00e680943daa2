/*
 * STAND-IN for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Only the members the app calls. The connection always succeeds; product queries answer with the
 * products asked for (the app's SKU list); purchase flows answer USER_CANCELED; purchase queries
 * answer "no purchases": the user is unpaid. Only BillingClient.recordTestPurchase (for tests)
 * may add a purchase.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase as Play describes it, read from its JSON like the real class. */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public List<String> getProducts() {
		List<String> list = new ArrayList<String>();
		JSONArray ids = json.optJSONArray("productIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) list.add(ids.optString(i));
		} else if (json.has("productId")) {
			list.add(json.optString("productId"));
		}
		return list;
	}

	public String getOrderId() {
		return json.optString("orderId", null);
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public String getPurchaseToken() {
		return json.optString("token", json.optString("purchaseToken"));
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged", true);
	}

	public boolean isAutoRenewing() {
		return json.optBoolean("autoRenewing");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}
}
