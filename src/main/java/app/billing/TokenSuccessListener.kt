/*
 * Handles a successful token task in one of two ways, chosen by kind. With kind 0, the string
 * result is stored as the BillingManager's pendingMessage. Any other kind treats the result as a
 * push token. The listener then unsubscribes from the stored topics that start with language_,
 * gives the token to the first AnalyticsInitializer among the event callbacks, and logs channel,
 * version and locale events. The target must be a BillingManager for kind 0 and an App otherwise,
 * or the casts throw.
 */
package app.billing

import app.analytics.AnalyticsInitializer
import app.events.EventCallbacks
import app.media2.AppInfo
import app.message.PushTask
import app.push.PushHolder
import app.events.EventCallback
import app.push2.TaskCompleteListener
import audio.util.AppUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import locale.getAppLocale
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App

class TokenSuccessListener(val target: Any, val kind: Int) : OnSuccessListener<Any> {

    override fun onSuccess(data: Any?) {
        when(kind) {
            0 -> (target as BillingManager).pendingMessage = data as String
            else -> {
                val pushToken: String = data as String;
                // Topics are collected first, and each one is then looked up again in the holder's
                // current task list before anything is unsubscribed.
                val array: ArrayList<String> = ArrayList();
                val holder = PushHolder.instance
                val pushCallbacks: app.push2.PushHolder? = holder.pushCallbacks
                val pushTasks: ArrayList<PushTask>? = pushCallbacks?.data as ArrayList<PushTask>?

                if (pushTasks != null) {
                    for (task in pushTasks) {
                        if (task.topic.startsWith("language_")) {
                            array.add(task.topic);
                        }
                    }
                }

                for (topic in array) {
                    val callback: app.push2.PushHolder? = holder.pushCallbacks

                    if (callback == null) {
                        continue;
                    }

                    val pushTask = (callback.data as ArrayList<PushTask>).firstOrNull() { task -> task.topic.equals(topic); }

                    // When no task matches the topic, saveSubscribes runs in place of an
                    // unsubscribe.
                    if (pushTask == null) {
                        callback.saveSubscribes()
                    } else {
                        // The unsubscribe runs asynchronously, and its completion goes to a
                        // TaskCompleteListener that is given the holder, the matching task and the
                        // topic.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                            .addOnCompleteListener(TaskCompleteListener(callback, pushTask, topic, 1) as com.google.android.gms.tasks.OnCompleteListener<Void>)
                    }
                }

                val callbacks = EventCallbacks.defaultCallback.callbacks;
                var initializer: AnalyticsInitializer? = null

                // Only the first AnalyticsInitializer found receives the token; if there is none,
                // or its analytics is null, the token is not stored.
                for (callback in callbacks) {
                    if (callback is AnalyticsInitializer) {
                        initializer = callback
                        break
                    }
                }

                if (initializer != null) {
                    val analytics = initializer.analytics;
                    if (analytics != null) {
                        analytics.pushToken = pushToken
                    }
                }

                // channel_gp is always logged, but the version event is logged only for the
                // channel googleplay; a null channel skips it.
                AppUtils.logEvent("channel_gp")
                val channel: String? = AppInfo.INSTANCE.getChannel()
                if ("googleplay".equals(channel)) {
                    AppUtils.logEvent("version_${AppInfo.INSTANCE.getVersionCode()}")
                }

                // For example, an app locale whose language is en logs language_en.
                AppUtils.logEvent("language_${(target as App).getAppLocale().getLanguage()}")
            }
        }
    }
}
