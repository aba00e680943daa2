/*
 * Packs several unrelated callbacks into one Function1 whose kind picks the branch; target and arg
 * hold what that branch needs and are cast on use, so kind, target and arg must match. Branches
 * run SplitterTaskManager track helpers on a database, update karaoke and billing screens, cache
 * product details, filter checkpoint files and complete a result sink.
 */
package app.dispatch2

import android.widget.TextView
import app.billing.BillingManager
import app.crash.Message2
import app.listeners.BillingClientWrapper
import app.sound.preset.SoundEffectPreset
import billing.PurchaseListCoroutine
import com.dorvirix.android.donate.components.activity.LimitedSaleActivity
import kotlinx.coroutines.CoroutineScope
import db.SqliteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import donate.billing.Product
import java.io.File
import tools.ResultHolder
import results.ResultSink
import strings.StringHelpers
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

class LambdaAction(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            ((target as SplitterTaskManager).handler as EnqueueRetryRunnable).handleAll(p1 as SqliteDatabase, arg as ArrayList<*>)
            null
        }
        1 -> {
            ((target as SplitterTaskManager).hideRunnable as EnqueueRetryRunnable).handle(p1 as SqliteDatabase, arg as TaskTrack)
            null
        }
        2 -> {
            val e = p1 as SoundEffectPreset?
            val l = target as KaraokeActivity
            l.soundFxController = e
            val t = arg as TextView
            // A null preset clears the controller and shows OFF.
            t.text = e?.desc ?: "OFF"
            Unit;
        }
        3 -> {
            val l = target as Message2
            l.handler.removeCallbacks(arg as Runnable)
            Unit;
        }
        4 -> {
            val purchased = p1 as Boolean
            val activity = target as LimitedSaleActivity
            if (purchased) activity.client.launchBillingFlow2(activity, arg as String, null)
            else activity.finish()
            Unit;
        }
        5 -> {
            val list = p1 as List<Product?>
            val detailsList: MutableList<Product> = ArrayList()
            // Null entries are dropped; each kept product is cached by id in the BillingManager
            // before the filtered list reaches the target callback.
            if (list.isNotEmpty()) {
                for (details in list) {
                    if (details != null) {
                        detailsList.add(details)
                        (arg as BillingManager).productDetailsById.put(details.id, details)
                    }
                }
            }
            (target as Function1<Any?, Any?>).invoke(detailsList)
            Unit;
        }
        6 -> {
            val d = p1 as List<*>
            val listener = target as BillingClientWrapper
            (listener.scope as CoroutineScope).launch(Dispatchers.Main) { PurchaseListCoroutine(arg as LambdaAction, d as List<donate.billing.Order>).run() }
            Unit;
        }
        7 -> {
            // Checkpoint files count as known when their base name is in the set.
            val part = StringHelpers.removeSuffix(StringHelpers.removeSuffix((p1 as File).name, ".ckpt.meta"), ".ckpt")
            // E.g. song.ckpt.meta and song.ckpt both reduce to song; true means that base name is
            // absent from the set.
            !(target as Set<*>).contains(part)
        }
        else -> {
            // Any other kind: p1 is ignored and the holder's current value completes the sink.
            val s = (arg as ResultHolder).value
            (target as ResultSink).complete(s)
            Unit;
        }
    }
}
