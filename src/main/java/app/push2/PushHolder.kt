package app.push2

import B0.h_2
import B0.i_2

import app.message.MessageContent
import app.message.PushTask

import android.app.NotificationManager
import android.content.SharedPreferences

import app.core2.o_2
import app.core2.t_2

import P1.f_2

import app.ui.listener.ComponentHolder

import app.util2.c_2

import l5.g_2
import l5.k_2

import o0.b_2

import okhttp3.Protocol

import app.json.internal.r_2

import y.s_2
import y.u_2
import y.w_2

// The role of an instance is chosen by [type]; each constructor sets up one role.
class PushHolder(@JvmField val type: Int) : i_2 {
    @JvmField
    var value: Any? = null
    @JvmField
    var data: Any? = null
    @JvmField
    var index: Int = 0

    constructor(value: String?, entries: Array<CharSequence>?, index: Int) : this(2) {
        this.value = value
        this.data = entries
        this.index = index
    }

    constructor(preferences: SharedPreferences) : this(1) {
        this.value = preferences
        this.data = java.util.ArrayList<PushTask>()
        // Each entry is stored as "id&topic" or "id&topic&extra"
        val set = preferences.getStringSet("subscribes", null)
        if (set != null) {
            for (str in set) {
                var pushTask: PushTask? = null
                if (!android.text.TextUtils.isEmpty(str)) {
                    // Trailing empties are dropped, so "5&news&", which saveSubscribes writes for
                    // a null extra, reads back as two parts with a null extra.
                    val split = str.split("&").dropLastWhile { it.isEmpty() }
                    if (split.size >= 2) {
                        // A non-numeric id skips only this entry.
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

    constructor(protocol: Protocol, code: Int, message: String?) : this(9) {
        this.value = protocol
        this.index = code
        this.data = message
    }

    constructor(value: b_2?) : this(8) {
        this.value = android.util.SparseArray<Any?>()
        this.data = value
        this.index = -1
    }

    constructor(index: Int, value: t_2?) : this(4) {
        this.index = index
        this.value = value
        this.data = o_2()
    }

    /**
     * A null list becomes an empty list; otherwise a read-only view of the caller's list is kept.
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

    constructor(value: c2.m_2?) : this(3) {
        this.data = c_2.a(150, ComponentHolder(this, 14))
        this.value = value
    }

    /**
     * Moves the cursor from its last position instead of searching from scratch, which relies on
     * SparseArray keeping keys ascending. The map must not be empty. With keys 0, 10, 20 and index
     * 15, the cursor settles on key 10.
     */
    fun findValue(index: Int): Any? {
        // -1 is set by the SparseArray constructor before any lookup.
        if (this.index == -1) {
            this.index = 0
        }
        val map = value as android.util.SparseArray<Any>
        while (this.index > 0 && index < map.keyAt(this.index)) {
            this.index--
        }
        while (this.index < map.size() - 1 && index >= map.keyAt(this.index + 1)) {
            this.index++
        }
        return map.valueAt(this.index)
    }

    /**
     * Builds a path such as "$.name[2]"; an array slot of -1 or a negative name slot adds nothing.
     */
    fun getPath(): String {
        val sb = StringBuilder("$")
        for (i in 0..this.index) {
            val obj = (value as Array<Any>).get(i)
            if (obj is g_2) {
                if (obj.kind == k_2.j) {
                    val i2 = (data as IntArray).get(i)
                    if (i2 != -1) {
                        sb.append("[")
                        sb.append(i2)
                        sb.append("]")
                    }
                } else {
                    val i3 = (data as IntArray).get(i)
                    if (i3 >= 0) {
                        sb.append(".")
                        sb.append(obj.f(i3))
                    }
                }
            } else if (obj !== r_2.a) {
                sb.append("['")
                sb.append(obj)
                sb.append("']")
            }
        }
        return sb.toString()
    }

    fun getFlags(): Int {
        val priority = this.index
        if (priority == 2) return 2048
        if (priority != 3) return 0
        return 512
    }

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
            // Without a link, or with clickAction 1, a tap opens the app's launch activity.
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
        // The launch intent can be null, so an empty Intent keeps PendingIntent creation working.
        if (intent == null) intent = android.content.Intent()
        val channelId = push2Holder.channelId as String?
        val flags = if (android.os.Build.VERSION.SDK_INT >= 31) {
            33554432
        } else {
            134217728
        }
        // index serves as both the request code and the notification id, so a later message with
        // the same index replaces the earlier one.
        val pendingIntentActivity = android.app.PendingIntent.getActivity(
            context,
            index,
            intent,
            flags
        )
        val notificationBuilderY = w_2(context, channelId)
        notificationBuilderY.t.icon = app.sub.R.drawable.new_noti
        notificationBuilderY.t.`when` = System.currentTimeMillis()
        notificationBuilderY.c(16, true)
        notificationBuilderY.e = w_2.b(title)
        notificationBuilderY.f = w_2.b(text)
        notificationBuilderY.g = pendingIntentActivity
        notificationBuilderY.t.vibrate = vibrate
        if (!sound) {
            notificationBuilderY.e(null)
        }
        if (number > 0) {
            notificationBuilderY.p = number
        }
        // Values outside 1..5 leave the builder's default unchanged.
        if (priority2 in 1..5) {
            notificationBuilderY.j = priority2
        }
        if (group != null) {
            notificationBuilderY.m = group
        }
        // style 1 uses big text, falling back to the body text when empty; style 2 needs a bitmap,
        // otherwise the plain layout stays.
        if (priority != 0) {
            if (priority == 1) {
                val string = if (android.text.TextUtils.isEmpty(bigTextStyle)) text else bigTextStyle
                val bigTextStyleY = u_2()
                bigTextStyleY.b = w_2.b(string)
                notificationBuilderY.f(bigTextStyleY)
            } else if (priority == 2 && bitmap != null) {
                val bigPictureStyleY = s_2()
                val iconCompatCreateWithBitmap = androidx.core.graphics.drawable.IconCompat(1)
                iconCompatCreateWithBitmap.b = bitmap
                bigPictureStyleY.b = iconCompatCreateWithBitmap
                notificationBuilderY.f(bigPictureStyleY)
            }
        }
        (push2Holder.manager as NotificationManager).notify(index, notificationBuilderY.a())
    }

    /**
     * Scans up to 112800 bytes (600 packets of 188) from the current peek position for the packet
     * whose timestamp is nearest below timeUs. -9223372036854775807L marks "no timestamp yet"
     * throughout.
     */
    override fun e(extractorInput: B0.m_2, timeUs: Long): h_2 {
        val cachedLength = extractorInput.d
        val bytesRemaining = extractorInput.c - cachedLength
        val bytesToRead = Math.min(112800L, bytesRemaining).toInt()
        val parsableByteArray = data as o_2
        parsableByteArray.C(bytesToRead)
        extractorInput.d(parsableByteArray.a, 0, bytesToRead, false)
        val limit = parsableByteArray.c
        var PCR_UNSET = -9223372036854775807L
        var POSITION_UNSET = -1L
        var nextPacketPosition = -1L
        while (parsableByteArray.a() >= 188) {
            val bytes = parsableByteArray.a
            var packetEndOffset = parsableByteArray.b_4
            // Skip ahead to the next sync byte (0x47)
            while (packetEndOffset < limit && bytes[packetEndOffset] != 71.toByte()) {
                packetEndOffset++
            }
            // End of the packet starting at the sync byte. A packet that would run past the read
            // data stops the scan.
            val nextNextPacketPosition = (packetEndOffset + 188).toLong()
            if (nextNextPacketPosition > limit.toLong()) {
                break
            }
            val pcrValue = f_2.U(parsableByteArray, packetEndOffset, index)
            if (pcrValue != -9223372036854775807L) {
                val timestampAdjusterB = (value as t_2).b(pcrValue)
                if (timestampAdjusterB > timeUs) {
                    // No earlier timestamp in this window, so the target lies before it: report
                    // this timestamp with the window start.
                    if (PCR_UNSET == -9223372036854775807L) {
                        return h_2(timestampAdjusterB, -1, cachedLength)
                    }
                    // The target falls between the previous timestamp packet and this one, so
                    // resume at the previous packet.
                    return h_2(-9223372036854775807L, 0, cachedLength + nextPacketPosition)
                } else if (100000 + timestampAdjusterB > timeUs) {
                    return h_2(-9223372036854775807L, 0, cachedLength + packetEndOffset)
                }
                PCR_UNSET = timestampAdjusterB
                nextPacketPosition = packetEndOffset.toLong()
            }
            parsableByteArray.F(nextNextPacketPosition.toInt())
            POSITION_UNSET = nextNextPacketPosition
        }
        // Every timestamp found was below the target: report the last one and the offset just past
        // the last full packet scanned.
        return if (PCR_UNSET != -9223372036854775807L) {
            h_2(PCR_UNSET, -2, cachedLength + POSITION_UNSET)
        } else {
            h_2.d
        }
    }

    fun saveSubscribes() {
        val arrayList = data as java.util.ArrayList<PushTask>
        var set: java.util.HashSet<String>? = null
        if (!arrayList.isEmpty()) {
            set = java.util.HashSet()
            for (pushTask in arrayList) {
                // Tasks that format to the same string collapse into one entry.
                set.add(pushTask.id.toString() + "&" + pushTask.topic + "&" + (pushTask.extra ?: ""))
            }
        }
        (value as android.content.SharedPreferences).edit().putStringSet("subscribes", set).apply()
    }

    override fun h() {
        val bArr = j0.w_2.f
        val parsableByteArray = data as o_2
        parsableByteArray.D(bArr.size, bArr)
    }

    override fun toString(): String {
        return when (type) {
            7 -> getPath()
            9 -> {
                val sb = StringBuilder()
                // Any protocol other than HTTP_1_0 prints as HTTP/1.1, e.g. "HTTP/1.1 200 OK".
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
