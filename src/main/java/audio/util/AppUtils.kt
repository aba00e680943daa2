/*
 * Collects app-wide static helpers in the companion object of an abstract class whose subclasses
 * implement byte and string conversions and whose kind value decides how toString and hashCode
 * behave. The companion holds shared state: preferences that are opened lazily, a global handler
 * thread with its looper and handler, and a vector of pending push callbacks. postMessage depends
 * on getGlobalHandler to start that thread when it is first needed or after it has died. The other
 * helpers stand alone and cover audio resampling, WAV headers, rounding, unsigned parsing,
 * permission checks, edge effects, topic subscription, request signing and pitch detector
 * creation.
 */
package audio.util

import android.app.AppOpsManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EdgeEffect
import app.core.MathUtils
import app.message.PushTask
import app.payload.PushMessage
import app.pitch.FcpePitchDetector
import app.pitch.PitchDetector
import app.pitch.PitchDetector2
import app.pitch.PitchTracker
import app.pitch.YinPitchDetector
import app.push.PushHolder
import app.push2.PushCallback
import app.push2.TaskCompleteListener
import app.worker.MessageHandler
import com.google.firebase.messaging.FirebaseMessaging
import java.io.Closeable
import java.io.Serializable
import java.net.HttpURLConnection
import java.nio.ByteBuffer
import java.security.cert.X509Certificate
import java.util.TreeMap
import java.util.Vector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.random.Random
import kotlin.reflect.KClass
import kotlin.reflect.KType
import okio.ByteString.Companion.toByteString
import track.TrackConfig
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch.PitchBackend

/**
 * Each subclass fixes kind once at construction, and only kind 22 changes the identity methods
 * below.
 */
abstract class AppUtils(@JvmField val kind: Int) {

    abstract fun checkBytes(state: Int, bytes: ByteArray, index: Int, limit: Int): Int

    abstract fun filterList(list: List<*>, key: String): List<*>

    abstract fun decodeBytes(bytes: ByteArray, index: Int, size: Int): String

    abstract fun decodeBuffer(buffer: ByteBuffer, index: Int, size: Int): String

    abstract fun encodeString(text: String, out: ByteArray, offset: Int, length: Int): Int

    /**
     * With kind 22 the hash comes from the class simple name, so every kind-22 instance of the
     * same subclass hashes the same; any other kind keeps the identity hash.
     */
    override fun hashCode(): Int {
        return when (kind) {
            22 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 22 needs a named subclass, because an anonymous subclass has a null simpleName
            // and the !! throws.
            22 -> this::class.simpleName!!
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var auxHandler: MessageHandler? = null

        /**
         * The client info the music library sends with its requests: the locale of the app's
         * current configuration.
         */
        @JvmStatic
        fun readClientInfo(context: android.content.Context): Any? {
            val locales = context.resources.configuration.locales
            return if (locales.isEmpty) java.util.Locale.getDefault() else locales.get(0)
        }

        /**
         * Returns the shared handler and builds a new HandlerThread, looper and handler whenever
         * the handler is unset, the thread is unset or the thread is no longer alive, then caches
         * all three in the companion fields.
         */
        @JvmStatic
        fun getGlobalHandler(): Handler? {
            var t: HandlerThread? = globalThread
            if (globalHandler == null || t == null || !t.isAlive) {
                t = HandlerThread("yiGlobalThreadHandler")
                // The thread must be started before its looper is read, because
                // HandlerThread.looper stays null until the thread runs.
                t.start()
                globalThread = t
                globalLooper = t.looper
                globalHandler = MessageHandler(globalLooper!!, 1)
            }
            return globalHandler
        }

        @JvmField
        var globalHandler: MessageHandler? = null

        @JvmField
        var globalThread: HandlerThread? = null

        @JvmField
        var globalLooper: Looper? = null

        @JvmField
        var pendingRequests: Vector<Any?>? = null

        @JvmField
        var pendingCallbacks: Vector<PushCallback?>? = null

        /**
         * Opened on first read from App.sharedInstance and cached after that; the getter returns
         * null until that instance exists, so each pref helper falls back or does nothing.
         */
        @JvmStatic
        var prefs: SharedPreferences? = null
            get() {
                if (field == null) {
                    val cxt: Context? = App.sharedInstance
                    if (cxt != null) field =
                        cxt.getSharedPreferences("app_sp", Context.MODE_PRIVATE)
                }
                return field
            }

        @JvmStatic
        fun isEnabled(): Boolean {
            return AppFlags.enabled
        }

        //从SP获取Int值。
        @JvmStatic
        fun getIntPref(key: String?, defaultValue: Int): Int {
            val ss: SharedPreferences? = prefs
            return ss?.getInt(key, defaultValue) ?: defaultValue
        }

        @JvmStatic
        fun saveInt(prefs: Int, key: String?) {
            val ss: SharedPreferences? = AppUtils.prefs
            // The write goes through apply, so it is committed asynchronously; nothing is stored
            // when prefs is still null.
            if (ss != null) ss.edit().putInt(key, prefs).apply()
        }

        @JvmStatic
        fun saveBoolean(key: String?, value: Boolean) {
            val ss: SharedPreferences? = prefs
            if (ss != null) ss.edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun saveLong(key: String?, value: Long) {
            val ss: SharedPreferences? = prefs
            if (ss != null) ss.edit().putLong(key, value).apply()
        }

        @JvmStatic
        fun resampleFloats(input: FloatArray, fromRate: Int, toRate: Int): FloatArray {
            if (input.isEmpty() || fromRate <= 0 || toRate <= 0 || fromRate == toRate) return input
            val scale = toRate.toDouble() / fromRate
            // The output length is the input length scaled and truncated, but never below one
            // sample.
            val outLen = Math.max(1, (input.size * scale).toInt())
            val out = FloatArray(outLen)
            for (i in 0..<outLen) {
                // Example: going from 8000 to 16000 gives a scale of 2, so i=3 maps to src=1.5,
                // s0=1, s1=2, t=0.5, and the output is the mean of input[1] and input[2].
                val src = i / scale
                val s0 = MathUtils.clamp(src.toInt(), 0, input.size - 1)
                val s1 = MathUtils.clamp(s0 + 1, 0, input.size - 1)
                val t = src - s0
                out[i] = (input[s1] * t + (1.0 - t) * input[s0]).toFloat()
            }
            return out
        }

        /**
         * 对证书公钥做 SHA-256 哈希，返回 "sha256/" 后接 base64 结果的字符串。
         */
        @JvmStatic
        fun sha256Pin(cert: X509Certificate): String {
            var publicKey: ByteArray = cert.publicKey.encoded
            return "sha256/" + publicKey.toByteString().sha256().base64()
        }

        @JvmStatic
        fun buildWavHeader(channels: Int, bytesPerSample: Int, dataLength: Long, sampleRate: Long): ByteArray {
            // Example: mono, 2 bytes per sample, 44100 Hz gives a byte rate of 88200, a block
            // align of 2 and 16 bits per sample.
            val byteRate = channels.toLong() * sampleRate * bytesPerSample
            // The RIFF chunk size counts everything after its own 8 bytes, which is the 36
            // remaining header bytes plus the data.
            val totalDataLen = dataLength + 36
            return byteArrayOf(
                'R'.code.toByte(), // ChunkID "RIFF"
                'I'.code.toByte(),
                'F'.code.toByte(),
                'F'.code.toByte(),
                (totalDataLen and 0xffL).toByte(), // ChunkSize
                ((totalDataLen shr 8) and 0xffL).toByte(),
                ((totalDataLen shr 16) and 0xffL).toByte(),
                ((totalDataLen shr 24) and 0xffL).toByte(),
                'W'.code.toByte(), // Format "WAVE"
                'A'.code.toByte(),
                'V'.code.toByte(),
                'E'.code.toByte(),
                'f'.code.toByte(), // Subchunk1ID "fmt "
                'm'.code.toByte(),
                't'.code.toByte(),
                ' '.code.toByte(),
                16, 0, 0, 0, // Subchunk1Size (16 for PCM)
                1, 0, // AudioFormat (PCM = 1)
                channels.toByte(), 0, // NumChannels
                (sampleRate and 0xffL).toByte(), // SampleRate
                ((sampleRate shr 8) and 0xffL).toByte(),
                ((sampleRate shr 16) and 0xffL).toByte(),
                ((sampleRate shr 24) and 0xffL).toByte(),
                (byteRate and 0xffL).toByte(), // ByteRate
                ((byteRate shr 8) and 0xffL).toByte(),
                ((byteRate shr 16) and 0xffL).toByte(),
                ((byteRate shr 24) and 0xffL).toByte(),
                (channels * bytesPerSample).toByte(), 0, // BlockAlign
                (bytesPerSample * 8).toByte(), 0, // BitsPerSample
                'd'.code.toByte(), // Subchunk2ID "data"
                'a'.code.toByte(),
                't'.code.toByte(),
                'a'.code.toByte(),
                (dataLength and 0xffL).toByte(), // Subchunk2Size
                ((dataLength shr 8) and 0xffL).toByte(),
                ((dataLength shr 16) and 0xffL).toByte(),
                ((dataLength shr 24) and 0xffL).toByte()
            )
        }

        @JvmStatic
        fun clampDoubleToInt(d: Double): Int {
            // NaN throws IllegalArgumentException, and values beyond the Int range saturate at
            // Int.MAX_VALUE or Int.MIN_VALUE.
            require(!d.isNaN()) { "Cannot round NaN value." }
            if (d > Int.MAX_VALUE) {
                return Int.MAX_VALUE
            }
            if (d < Int.MIN_VALUE) {
                return Int.MIN_VALUE
            }
            // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
            return Math.round(d).toInt()
        }

        @JvmStatic
        fun roundFloatToInt(f: Float): Int {
            require(!f.isNaN()) { "Cannot round NaN value." }
            // The Float overload of Math.round already saturates to the Int range, so only NaN
            // needs the explicit check.
            return Math.round(f)
        }

        @JvmStatic
        fun roundDoubleToLong(d: Double): Long {
            require(!d.isNaN()) { "Cannot round NaN value." }
            return Math.round(d)
        }

        /** Logs a named app event (no parameters) through the app's event callbacks. */
        @JvmStatic
        fun logEvent(event: String) {
            app.events.EventCallbacks.defaultCallback.logEvent(event, android.os.Bundle())
        }

        @JvmStatic
        fun roundToLong(d: Double): Long = roundDoubleToLong(d)

        /**
         * The Float is widened to Double first and therefore takes the same NaN check and
         * rounding.
         */
        @JvmStatic
        fun roundToLong(f: Float): Long = roundDoubleToLong(f.toDouble())

        @JvmStatic
        fun castOrThrow(kclass: KClass<*>, value: Any?) {
            if (!kclass.isInstance(value)) {
                throw ClassCastException("Value cannot be cast to " + kclass.qualifiedName)
            }
        }

        @JvmStatic
        fun toHex(ba: ByteArray): String {
            val result = StringBuilder(ba.size * 2)
            for (b in ba) {
                // For a Byte argument %02x formats the unsigned value, so the bytes {0x0a, -1}
                // produce "0aff".
                result.append(String.format("%02x", b))
            }
            return result.toString()
        }

        /**
         * 检查本应用是否持有权限，并校验对应的 AppOps。
         * 返回 0 表示已授权，-1 表示权限被拒，-2 表示 AppOps 拒绝。
         */
        @JvmStatic
        fun checkPermission(context: Context, permission: String): Int {
            val myPid = android.os.Process.myPid()
            val myUid = android.os.Process.myUid()
            var packageName: String? = context.packageName
            // A result of -1 is PERMISSION_DENIED, and it is returned without checking app ops.
            val granted = context.checkPermission(permission, myPid, myUid)
            var result = -1
            if (granted != -1) {
                // A permission with no app op behind it counts as granted once the runtime check
                // passes.
                val op: String? = AppOpsManager.permissionToOp(permission)
                if (op != null) {
                    // When the context reports no package name, the first package registered for
                    // this uid is used, and if there is none the result stays -1.
                    if (packageName == null) {
                        val packagesForUid = context.packageManager.getPackagesForUid(myUid)
                        if (packagesForUid == null || packagesForUid.size <= 0) {
                            return result
                        }
                        packageName = packagesForUid[0]
                    }
                    val currentUid = android.os.Process.myUid()
                    val ownPackageName = context.packageName
                    var mode: Int
                    if (currentUid == myUid && ownPackageName == packageName) {
                        // From API 29 the op is checked for the Binder calling uid, and only when
                        // that is allowed is it checked again for this uid under opPackageName.
                        if (Build.VERSION.SDK_INT >= 29) {
                            val manager = context.getSystemService(AppOpsManager::class.java)!!
                            mode = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName!!)
                            if (mode == 0) {
                                mode = manager.checkOpNoThrow(op, myUid, context.opPackageName)
                            }
                        } else {
                            // Before API 29 the op is noted as a proxy operation for the package
                            // and is not only checked.
                            mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                        }
                    } else {
                        mode = context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(op, packageName)
                    }
                    // Any mode other than MODE_ALLOWED (0) is reported as -2.
                    if (mode != 0) {
                        return -2
                    }
                }
                result = 0
            }
            return result
        }

        @JvmStatic
        fun postMessage(instance: PushCallback?, code: Int, value: PushMessage?) {
            if (pendingCallbacks == null) {
                pendingCallbacks = Vector<PushCallback?>()
            }
            // The callback is queued before the message is sent, so it is already in the list by
            // the time the handler thread dispatches the message; a null callback is stored as
            // well.
            pendingCallbacks!!.add(instance)
            Message.obtain(getGlobalHandler(), code, value).sendToTarget()
        }

        /**
         * 系统 EdgeEffect 拉伸辅助
         *
         * API 31 及以上返回系统计算的拉伸距离，以下版本返回传入的 dx。
         */
        @JvmStatic
        fun edgePull(edgeEffect: EdgeEffect?, dx: Float, offset: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                // From API 31 onPullDistance returns the distance the stretch actually took, and
                // that can differ from dx; edgeEffect must not be null on either path.
                return edgeEffect!!.onPullDistance(dx, offset)
            }
            edgeEffect!!.onPull(dx, offset)
            return dx
        }

        @JvmStatic
        fun edgeDistance(edgeEffect: EdgeEffect?): Float {
            // Before API 31 there is no stretch distance to read, so the result is reported as
            // zero.
            return if (Build.VERSION.SDK_INT >= 31) edgeEffect!!.distance
            else 0f
        }

        @JvmStatic
        fun resourceName(context: Context, resId: Int): String {
            return try {
                // An id of -1 yields "UNKNOWN", and an id with no entry falls into the catch and
                // yields the id followed by "?".
                if (resId != 0xFFFFFFFF.toInt()) context.resources.getResourceEntryName(resId)
                else "UNKNOWN"
            } catch (e: Exception) {
                resId.toString() + "?"
            }
        }

        @JvmStatic
        fun viewResourceName(view: View): String {
            return try {
                // A view with no id or an id that cannot be resolved throws inside
                // getResourceEntryName and yields "UNKNOWN".
                view.context.resources.getResourceEntryName(view.id)
            } catch (e: Exception) {
                "UNKNOWN"
            }
        }

        @JvmStatic
        fun currentThreadId(): Long {
            return Thread.currentThread().id
        }

        @JvmStatic
        fun closeQuietly(vararg streams: Closeable?) {
            kotlin.runCatching {
                for (stream in streams) {
                    kotlin.runCatching { stream!!.close() }
                }
            }

        }

        @JvmStatic
        fun disconnectQuietly(vararg conns: HttpURLConnection?) {
            kotlin.runCatching {
                for (conn in conns) {
                    // Works the same way as closeQuietly: null entries and failures are swallowed
                    // one at a time.
                    kotlin.runCatching { conn!!.disconnect() }
                }
            }
        }

        @JvmStatic
        fun toLongArray(obj: Serializable?): LongArray? {
            // An IntArray is widened into a new LongArray.
            if (obj is IntArray) {
                val out = LongArray(obj.size)
                for (i in obj.indices) out[i] = obj[i].toLong()
                return out
            }
            // A LongArray is returned as the same instance, and any other type or null gives null.
            if (obj is LongArray) return obj
            return null
        }

        @JvmStatic
        fun callerLocation(): String {
            // Frame 0 is this method, so frame 1 is whoever called callerLocation, formatted as
            // ".(File.kt:42)".
            val caller = Throwable().stackTrace[1]
            return ".(" + caller.fileName + ":" + caller.lineNumber + ")"
        }

        /**
         * 订阅 Firebase 主题；主题已存在时只清除其回调并保存。
         */
        @JvmStatic
        fun subscribeTopic(topic: String?) {
            val holder = PushHolder.instance.pushCallbacks
            // Nothing happens when the holder has no callback store or the topic is null or empty.
            if (holder == null || TextUtils.isEmpty(topic)) return
            var keep: PushTask? = null
            for (t in holder.data as ArrayList<PushTask>) {
                if (t.topic == topic) {
                    keep = t
                    break
                }
            }
            // When the topic is already tracked, its listener is cleared and the list is saved
            // again, and no new Firebase subscription is made.
            if (keep != null) {
                keep.listener = null
                holder.saveSubscribes()
            } else {
                // 生成递增 ID，到达 Int.MAX_VALUE 时归零
                if (holder.index == Int.MAX_VALUE) holder.index = 0
                // The pre-increment means the first id after a wrap is 1.
                val task = PushTask(++holder.index, topic, null)
                // The new task is passed only to TaskCompleteListener, which receives the result
                // of the Firebase subscription.
                FirebaseMessaging.getInstance().subscribeToTopic(topic!!)
                    .addOnCompleteListener(TaskCompleteListener(holder, task, topic, 0) as com.google.android.gms.tasks.OnCompleteListener<Void>)
            }
        }

        @JvmStatic
        fun parseUInt(v: String): UInt? {
            require(10 in Character.MIN_RADIX..Character.MAX_RADIX)
            val length = v.length
            if (length == 0) return null
            var radix = 10
            var result = 0
            var max = 119304647
            var start = 0
            val chr0 = v[0]
            // Any first character below '0' is treated as a sign. Only '+' followed by digits gets
            // through, so "-5" and a lone "+" both return null.
            if (chr0 < '0') {
                start++
                if (length == 1 || chr0 != '+') return null
            }
            for (i in start..<length) {
                val next = Character.digit(v[i], radix)
                // Character.digit rejects any character that is not a decimal digit in radix 10,
                // so spaces, separators and a sign that is not in first place all give null.
                if (next < 0) return null
                // 溢出检测
                if (Integer.compareUnsigned(result, max) > 0) {
                    if (max != 119304647) return null
                    max = Integer.divideUnsigned(-1, radix)
                    if (Integer.compareUnsigned(result, max) > 0) return null
                }
                val previous = result * radix
                result = next + previous
                // An unsigned wrap on the addition of the last digit shows up as a result smaller
                // than previous. Example: "4294967295" parses to UInt.MAX_VALUE, but "4294967296"
                // wraps to 0 and returns null.
                if (Integer.compareUnsigned(result, previous) < 0) return null
            }
            // The signed Int bits are reinterpreted as unsigned, so values above Int.MAX_VALUE
            // come back correctly.
            return result.toUInt()
        }

        @JvmStatic
        fun parseULong(v: String): ULong? {
            require(10 in Character.MIN_RADIX..Character.MAX_RADIX)
            val length = v.length
            if (length == 0) return null
            var radix = 10
            var result = 0L
            var max = 512409557603043100L
            var start = 0
            val chr0 = v[0]
            // The sign and limit handling match parseUInt, using Long arithmetic and unsigned Long
            // comparisons.
            if (chr0 < '0') {
                start++
                if (length == 1 || chr0 != '+') return null
            }
            for (i in start..<length) {
                val next = Character.digit(v[i], radix)
                if (next < 0) return null
                // 溢出检测
                if (java.lang.Long.compareUnsigned(result, max) > 0) {
                    if (max != 512409557603043100L) return null
                    max = java.lang.Long.divideUnsigned(-1L, radix.toLong())
                    if (java.lang.Long.compareUnsigned(result, max) > 0) return null
                }
                val previous = result * radix.toLong()
                // The digit is masked to its low 32 bits before it is added. A wrap caught by the
                // check below rejects "18446744073709551616", while "18446744073709551615" gives
                // ULong.MAX_VALUE.
                result = (next.toLong() and 0xffffffffL) + previous
                if (java.lang.Long.compareUnsigned(result, previous) < 0) return null
            }
            return result.toULong()
        }

        @JvmStatic
        fun signParams(params: TreeMap<String, String>) {
            // The timestamp and nonce go in before the string is built, so both are covered by the
            // signature.
            params.put("ts", "" + System.currentTimeMillis())
            params.put("nonce", Random.Default.nextDouble().toString())

            val builder = StringBuilder()
            // TreeMap iterates its keys in sorted order, so the signed string is key=value pairs
            // joined by "&" in key order. Example: {a=1} becomes "a=1&nonce=…&ts=…" before the
            // suffix.
            val it: Iterator<String> = params.keys.iterator()
            while (it.hasNext()) {
                val key = it.next()
                builder.append(key).append("=").append(params[key])
                if (!it.hasNext()) {
                    break
                }
                builder.append("&")
            }
            // The fixed suffix is part of the digested string but is never added to the map. Any
            // "sign" key already present is signed and then overwritten.
            builder.append("&secret=YOUR_SIGN_SECRET")
            params.put("sign", MathUtils.digest(builder.toString()))
        }

        @JvmStatic
        fun createPitchDetector(
            context: Context,
            backend: PitchBackend,
            sampleRate: Int,
            hopSize: Int,
            windowSize: Int?,
        ): PitchDetector? {
            return when (backend) {
                PitchBackend.FAST_YIN -> runCatching {
                    if (windowSize != null) {
                        YinPitchDetector(sampleRate, hopSize, windowSize)
                    } else {
                        // The default YIN window is one hundredth of the sample rate and never
                        // below 1, so 16000 Hz gives 160 and 50 Hz gives 1.
                        YinPitchDetector(sampleRate, hopSize, Math.max(1, sampleRate / 100))
                    }
                }.getOrNull()

                PitchBackend.CREPE -> runCatching {
                    // The model-based backends take the application context instead of the
                    // caller's context, so the detector does not hold on to an Activity.
                    val appContext = context.applicationContext
                    if (windowSize != null) {
                        PitchDetector2(appContext, sampleRate, hopSize, windowSize = windowSize)
                    } else {
                        PitchDetector2(appContext, sampleRate, hopSize)
                    }
                }.getOrNull()

                PitchBackend.SPICE -> runCatching {
                    val appContext = context.applicationContext
                    if (windowSize != null) {
                        PitchTracker(appContext, sampleRate, hopSize, hop = windowSize)
                    } else {
                        PitchTracker(appContext, sampleRate, hopSize)
                    }
                }.getOrNull()

                PitchBackend.FCPE -> runCatching {
                    val appContext = context.applicationContext
                    if (windowSize != null) {
                        FcpePitchDetector(appContext, sampleRate, hopSize, windowSize)
                    } else {
                        // When FCPE gets no window size, it uses hopSize for that argument as
                        // well.
                        FcpePitchDetector(appContext, sampleRate, hopSize, hopSize)
                    }
                }.getOrNull()
            }
        }

        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int): Int = when {
            value < min -> min
            value > max -> max
            else -> value
        }

        @JvmStatic
        fun copyConfig(src: TrackConfig): TrackConfig {
            val copy = TrackConfig()
            copy.first = src.first
            copy.second = src.second
            copy.third = src.third
            copy.fourth = src.fourth
            copy.fifth = src.fifth
            copy.sixth = src.sixth
            copy.seventh = src.seventh
            copy.eighth = src.eighth
            return copy
        }
    }
}
