package app.billing

import android.content.Context
import android.content.Intent
import com.dorvirix.billing.ProfessionalSubActivity

/** Opens the pro paywall; [from] tells it which feature sent the user. */
object PurchaseLauncher {
    @JvmStatic
    fun launch(context: Context, from: String) {
        val intent = Intent(context, ProfessionalSubActivity::class.java).putExtra("from", from)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
