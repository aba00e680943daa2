/*
 * Holds one of several unrelated roles chosen by an integer type code, reusing three untyped slots
 * (value, data, index) whose meaning depends on which constructor filled them. Type 1 loads topic
 * subscriptions from SharedPreferences into a PushTask list, and saveSubscribes writes that list
 * back. Type 0 pairs a MessageHandler with a MessageContent so that showNotification can build and
 * post a notification. Type 9 holds a protocol, a status code and a message, which toString
 * formats as a status line. Each method casts the slots to what its own constructor stored, so it
 * must only be called on an instance built by that constructor.
 */
package app.push2

import app.message.MessageContent
import app.message.PushTask

import android.app.NotificationManager
import android.content.SharedPreferences

import okhttp3.Protocol

import androidx.core.app.NotificationCompat

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R

// The role of an instance is chosen by [type]; each constructor sets up one role.
class PushHolder(@JvmField val type: Int) {
    /**
     * Role-dependent slot. It holds the preferences, the protocol, the message content, the item
     * list or the string, depending on the constructor.
     */
    @JvmField
    var value: Any? = null
    @JvmField
    var data: Any? = null
    @JvmField
    var index: Int = 0

    /**
     * Type 2 stores a string, a CharSequence array and an index.
     */
    constructor(value: String?, entries: Array<CharSequence>?, index: Int) : this(2) {
        this.value = value
        this.data = entries
        this.index = index
    }

    /**
     * Type 1 builds the subscription list. A missing set gives an empty list, and an entry whose
     * id is not an integer is logged and skipped.
     */
    constructor(preferences: SharedPreferences) : this(1) {
        this.value = preferences
        this.data = java.util.ArrayList<PushTask>()
        // Each entry is stored as "id&topic" or "id&topic&extra"
        val set = preferences.getStringSet("subscribes", null)
        if (set != null) {
            for (str in set) {
                var pushTask: PushTask? = null
                if (!android.text.TextUtils.isEmpty(str)) {
                    // Trailing empty pieces are dropped, so "5&news&", the form saveSubscribes
                    // writes for a null extra, splits to ["5","news"] and yields a null extra.
                    val split = str.split("&").dropLastWhile { it.isEmpty() }
                    if (split.size >= 2) {
                        try {
                            val extra = if (split.size == 2) null else split[2]
                            pushTask = PushTask(split[0].toInt(), split[1], extra)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                if (pushTask != null) {
                    (this.data as java.util.ArrayList<PushTask>).add(pushTask)
                }
            }
        }
    }

    /**
     * Type 9 keeps the code in index and the message in data so that toString can read them.
     */
    constructor(protocol: Protocol, code: Int, message: String?) : this(9) {
        this.value = protocol
        this.index = code
        this.data = message
    }

    /**
     * Type 5 does not keep id or label. A null item list becomes an empty list, and any other list
     * is wrapped read-only.
     */
    constructor(id: Int, label: String?, index: Int, items: java.util.ArrayList<*>?, bytes: ByteArray?) : this(5) {
        this.index = index
        this.value = if (items == null) {
            java.util.Collections.emptyList<Any?>()
        } else {
            java.util.Collections.unmodifiableList(items)
        }
        this.data = bytes
    }

    constructor(handler: MessageHandler?, index: Int, content: MessageContent?) : this(0) {
        this.data = handler
        this.index = index
        this.value = content
    }

    /**
     * Maps the index to a flag value. An index of 2 gives 2048, 3 gives 512, and anything else
     * gives 0.
     */
    fun getFlags(): Int {
        val priority = this.index
        if (priority == 2) return 2048
        if (priority != 3) return 0
        return 512
    }

    /**
     * Requires a type 0 instance. Index serves as both the PendingIntent request code and the
     * notification id, so a later call with the same index replaces the earlier notification.
     */
    fun showNotification(bitmap: android.graphics.Bitmap?) {
        val handler = data as MessageHandler
        val context = app.push.PushHolder.instance.context
        val content = value as MessageContent
        val title = content.title
        val text = content.text
        val clickAction = content.clickAction
        val action = content.action
        val link = content.link
        android.util.Log.e("SPush", "MessageHandler getClickIntent clickAction=$clickAction, action=$action, link=$link")
        var systemService: android.content.Intent? = null
        try {
            // A clickAction of 1 or an empty link opens the app's launch intent. Otherwise the
            // link is opened with the content's action, and a thrown exception falls back to an
            // empty Intent.
            if (clickAction == 1 || android.text.TextUtils.isEmpty(link)) {
                systemService = context.packageManager.getLaunchIntentForPackage(context.packageName)
            } else {
                systemService = android.content.Intent(action)
                systemService.setData(android.net.Uri.parse(link))
                systemService.addFlags(268435456)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            android.util.Log.e("SPush", "MessageHandler getClickIntent Exception=" + e.message)
            systemService = null
        }
        val group = content.group
        val priority = content.style
        val bigTextStyle = content.bigText
        val priority2 = content.priority
        val vibrate = content.vibrate
        val number = content.number
        val sound = content.sound
        val push2Holder = handler.notifier
        var intent = systemService
        // A null launch intent or a failed build still yields an Intent, because getActivity needs
        // one.
        if (intent == null) intent = android.content.Intent()
        val channelId = push2Holder.channelId as String?
        val flags = if (android.os.Build.VERSION.SDK_INT >= 31) {
            33554432
        } else {
            134217728
        }
        val pendingIntentActivity = android.app.PendingIntent.getActivity(
            context,
            index,
            intent,
            flags
        )
        // A null channel id is passed as an empty string.
        val notificationBuilderY = NotificationCompat.Builder(context, channelId ?: "")
        notificationBuilderY.setSmallIcon(R.drawable.new_noti)
        notificationBuilderY.setWhen(System.currentTimeMillis())
        notificationBuilderY.setAutoCancel(true)
        notificationBuilderY.setContentTitle(title)
        notificationBuilderY.setContentText(text)
        notificationBuilderY.setContentIntent(pendingIntentActivity)
        notificationBuilderY.setVibrate(vibrate)
        if (!sound) {
            notificationBuilderY.setSound(null)
        }
        if (number > 0) {
            notificationBuilderY.setNumber(number)
        }
        // Content priority 1..5 is shifted to the builder range -2..2, so 5 becomes 2 and 1
        // becomes -2. Any other value keeps the builder default.
        if (priority2 in 1..5) {
            notificationBuilderY.setPriority(priority2 - 3)
        }
        if (group != null) {
            notificationBuilderY.setGroup(group)
        }
        // Style 1 uses big text, falling back to the plain text when bigText is empty. Style 2
        // uses the bitmap only when it is non-null, and any other style adds none.
        if (priority != 0) {
            if (priority == 1) {
                val string = if (android.text.TextUtils.isEmpty(bigTextStyle)) text else bigTextStyle
                val bigTextStyleY = NotificationCompat.BigTextStyle()
                bigTextStyleY.bigText(string)
                notificationBuilderY.setStyle(bigTextStyleY)
            } else if (priority == 2 && bitmap != null) {
                val bigPictureStyleY = NotificationCompat.BigPictureStyle()
                bigPictureStyleY.bigPicture(bitmap)
                notificationBuilderY.setStyle(bigPictureStyleY)
            }
        }
        (push2Holder.manager as NotificationManager).notify(index, notificationBuilderY.build())
    }

    /**
     * Requires a type 1 instance. Each task is written as three "&"-joined parts, with an empty
     * third part when extra is null. An empty list writes a null set instead of an empty one.
     */
    fun saveSubscribes() {
        val arrayList = data as java.util.ArrayList<PushTask>
        var set: java.util.HashSet<String>? = null
        if (!arrayList.isEmpty()) {
            set = java.util.HashSet()
            for (pushTask in arrayList) {
                set.add(pushTask.id.toString() + "&" + pushTask.topic + "&" + (pushTask.extra ?: ""))
            }
        }
        (value as android.content.SharedPreferences).edit().putStringSet("subscribes", set).apply()
    }

    /**
     * Type 9 renders "protocol code message". Any protocol other than HTTP_1_0 prints as HTTP/1.1,
     * and a null message is appended as "null".
     */
    override fun toString(): String {
        return when (type) {
            9 -> {
                val sb = StringBuilder()
                if (value === Protocol.HTTP_1_0) {
                    sb.append("HTTP/1.0")
                } else {
                    sb.append("HTTP/1.1")
                }
                sb.append(' ').append(index).append(' ').append(data as String?).toString()
            }
            else -> super.toString()
        }
    }
}
