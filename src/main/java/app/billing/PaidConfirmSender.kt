/*
 * Confirms each order with the server in turn, using the subscription endpoint for auto-renewing
 * orders and the in-app one otherwise. Each request carries signed, key-sorted form fields; on
 * status 0 the order is marked acknowledged, onSuccess gets its details, and the encrypted data
 * field becomes PurchaseDetails for session.productsState. Failures are caught per order, so one
 * bad order does not stop the rest, and onError can fire once per failing order.
 */
package app.billing

import android.os.SystemClock
import android.util.Log
import app.core.MathUtils
import util.TimeFormat
import app.splitter.deviceId
import audio.util.AppSdkCore
import com.dorvirix.common.ConfigKeystore
import donate.billing.Order
import donate.billing.PurchaseDetails
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.TreeMap
import org.json.JSONObject

class PaidConfirmSender(
    private val purchases: List<Order>,
    private val onError: (() -> Unit)?,
    private val session: BillingManager,
    private val onSuccess: ((PurchaseDetails) -> Unit)?
) {

    suspend fun send() {
        for (payment in purchases) {
            try {
                val url: String
                // autoRenewing is nullable; null counts as not renewing and picks the in-app
                // endpoint.
                url = if (payment.autoRenewing == true) {
                    "https://api.service.example/v1.0/google/subscription/paid_confirm/vremover_oversea"
                } else {
                    "https://api.service.example/v1.0/google/inapppurchase/paid_confirm/vremover_oversea"
                }
                val conn: HttpURLConnection
                conn = URL(app.download2.NetworkClient.resolve(url)).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.doInput = true
                conn.readTimeout = 5000
                conn.connectTimeout = 5000
                conn.connect()
                conn.outputStream.use { os ->
                    val params = TreeMap<String, Any?>(
                        mapOf<String, Any?>(
                            "fire_token" to session.pendingMessage,
                            "pay_token" to payment.token,
                            "sku" to payment.sku,
                            "ts" to System.currentTimeMillis(),
                            "device_id" to deviceId(session.application)
                        )
                    )
                    // 签名数据
                    params["sign"] = MathUtils.md5(
                        params.map { "${it.key}=${it.value}" }.joinToString("&") + "&secret=YOUR_SIGN_SECRET"
                    )

                    // 追加归因信息
                    params["utm_source"] = session.pendingSku

                    // utm_source is added after the sign is computed, so it is sent but not
                    // covered by the signature; once sorted, it lands after ts.
                    val data = params.map { "${it.key}=${it.value}" }.joinToString("&")
                    Log.i("billing", "data: ${params.keys.joinToString("&")}")
                    os.write(data.toByteArray(Charsets.UTF_8))
                }
                // For 4xx and 5xx replies HttpURLConnection throws when the stream is opened, so
                // those reach the catch; the non-OK branch sees other non-200 codes.
                InputStreamReader(conn.inputStream, Charsets.UTF_8).use { reader ->
                    Log.i("billing", "acknowledgePurchasesOnServer responseCode:${conn.responseCode}")
                    if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                        onError?.invoke()
                    } else {
                        val result = reader.readText()
                        val responseJson = JSONObject(result)
                        val status = responseJson.optInt("status", -1)
                        val msg = responseJson.optString("msg")
                        if (status == 0) {
                            // An order flagged here is filtered out by UnackedPurchaseSync if the
                            // same object reaches it.
                            payment.acknowledged = true
                            onSuccess?.invoke(TimeFormat.toDetails(payment))

                            // A decryption failure throws to the catch after onSuccess has already
                            // run, so onError can follow onSuccess for the same order.
                            val responseData = responseJson.optString("data")
                            val config = ConfigKeystore()
                            // The key passed to decryptAES is the lowercase md5 text of the
                            // keystore key, paired with the keystore IV.
                            val responsePayload = MathUtils.decryptAES(
                                MathUtils.md5(config.getAESKey()).lowercase(Locale.getDefault()),
                                config.getAESIv(),
                                responseData
                            ).trim()

                            // Invalid plaintext yields null and skips the update; missing fields
                            // default to 0 or false through the opt getters.
                            val details = runCatching {
                                val json = JSONObject(responsePayload)
                                // 同步订阅信息
                                PurchaseDetails(
                                    json.optLong("startTimeMillis"),
                                    json.optLong("expiryTimeMillis"),
                                    json.optBoolean("autoRenewing"),
                                    json.optInt("paymentState"),
                                    json.optInt("purchaseType"),
                                    json.optInt("acknowledgementState")
                                )
                            }.getOrNull()
                            if (details != null) {
                                session.productsState.addPurchaseDetails(details)
                            }

                            // uptimeMillis counts from boot and pauses in deep sleep, so this ack
                            // time only compares within one boot.
                            val sinceBoot = SystemClock.uptimeMillis()
                            AppSdkCore.setAckTime(sinceBoot, true)
                        } else if (status != 8003) {
                            AppSdkCore.setAckTime(-1, false)
                        } else {
                            Log.w("billing", "$status, $msg")
                            onError?.invoke()
                        }
                    }
                }
                conn.disconnect()
            } catch (ex: Exception) {
                // Runs for I/O, JSON and decryption failures alike, before the log line.
                onError?.invoke()
                Log.e("billing", "send verification request fail.", ex)
            }
        }
    }

}
