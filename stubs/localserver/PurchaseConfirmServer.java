/*
 * STAND-IN for the purchase-confirmation server (api.service.example .../paid_confirm/ and
 * .../cancel_confirm/), which can't be had here. Point the app at it with the system property
 * "app.api.host" = baseUrl(). It confirms (status 0) only a purchase whose token a test's own call
 * recorded in the Play Billing stand-in (BillingClient.recordTestPurchase); every other token is
 * refused (status 1), so nothing passes the purchase check. Its answer carries no purchase details:
 * the real server encrypts them with a key that this project does not have.
 * Standalone: java -cp target/classes localserver.PurchaseConfirmServer [port]
 */
package localserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PurchaseConfirmServer extends LocalServer {
	/** The pay tokens this server confirmed, in order. */
	public final List<String> confirmed = Collections.synchronizedList(new ArrayList<String>());
	/** The pay tokens whose cancellation it confirmed. */
	public final List<String> cancelled = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected String answer(String path, Map<String, String> fields, Map<String, List<Part>> files) throws IOException {
		String token = fields.get("pay_token");
		if (path.contains("/paid_confirm/")) {
			if (recorded(token)) {
				confirmed.add(token);
				return "{\"status\":0,\"msg\":\"ok\",\"data\":\"\"}";
			}
			return "{\"status\":1,\"msg\":\"no such purchase\"}";
		}
		if (path.contains("/cancel_confirm/")) {
			if (token != null && !recorded(token)) {
				cancelled.add(token);
				return "{\"status\":0,\"msg\":\"ok\"}";
			}
			return "{\"status\":1,\"msg\":\"purchase still active\"}";
		}
		return "{\"status\":404,\"msg\":\"unknown path\"}";
	}

	private static boolean recorded(String token) {
		try {
			return com.android.billingclient.api.BillingClient.isTestPurchaseToken(token);
		} catch (Throwable noBillingStandIn) {
			return false;
		}
	}

	public static void main(String[] args) throws Exception {
		String url = new PurchaseConfirmServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("purchase confirmation at " + url + " (-Dapp.api.host=" + url + ")");
	}
}
