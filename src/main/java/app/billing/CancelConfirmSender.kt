/*
 * Posts a signed cancel confirmation for one purchase token and SKU, and on a status 0 reply calls
 * AppSdkCore.setUid with nulls. A TreeMap sorts the fields, so the signed string and the body use
 * one key order. Every failure, from connecting to JSON parsing, is caught and logged, so send
 * never throws.
 */
package app.billing

import android.util.Log
import app.core.MathUtils
import app.splitter.deviceId
import audio.util.AppSdkCore
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.TreeMap
import org.json.JSONObject

class CancelConfirmSender(
    private val session: BillingManager,
    private val payToken: String,
    private val sku: String,
) {

    suspend fun send() {
        try {
            val conn = URL(app.download2.NetworkClient.resolve("https://api.service.example/v1.0/google/inapppurchase/cancel_confirm/vremover_oversea")).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.doInput = true
            conn.connect()
            // The sign covers the five fields in key order, e.g.
            // device_id=..&fire_token=..&pay_token=..&sku=..&ts=.. plus the secret suffix; a null
            // value is written as the text null.
            conn.outputStream.use { os ->
                val params = TreeMap<String, Any?>(
                    mapOf<String, Any?>(
                        "fire_token" to session.pendingMessage,
                        "pay_token" to payToken,
                        "sku" to sku,
                        "ts" to System.currentTimeMillis(),
                        "device_id" to deviceId(session.application)
                    )
                )
                // 签名数据
                params["sign"] = MathUtils.md5(
                    params.map { "${it.key}=${it.value}" }.joinToString("&") + "&secret=YOUR_SIGN_SECRET"
                )

                // Values are joined without URL encoding, and sign sits between pay_token and sku
                // in the sorted body.
                val data = params.map { "${it.key}=${it.value}" }.joinToString("&")
                Log.i("billing", "data: ${params.keys.joinToString("&")}")
                os.write(data.toByteArray(Charsets.UTF_8))
            }
            // For 4xx and 5xx replies HttpURLConnection throws when this stream is opened, so
            // those end in the catch.
            InputStreamReader(conn.inputStream, Charsets.UTF_8).use { reader ->
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val result = reader.readText()
                    val responseJson = JSONObject(result)
                    val status = responseJson.optInt("status", -1)
                    responseJson.optString("msg")
                    if (status == 0) {
                        AppSdkCore.setUid(null, null)
                    }
                }
            }
            conn.disconnect()
        } catch (ex: Exception) {
            Log.e("billing", "synchronize uid fail.", ex)
        }
    }
}
