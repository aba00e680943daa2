package app.splitter

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The device id sent with purchase confirmations: Android's ANDROID_ID, or (when there is none)
 * a random id kept in the app's preferences.
 */
fun deviceId(context: Context): String {
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    if (!androidId.isNullOrEmpty()) return androidId
    val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
    var id = prefs.getString("device_id", null)
    if (id == null) {
        id = UUID.randomUUID().toString()
        prefs.edit().putString("device_id", id).apply()
    }
    return id
}
