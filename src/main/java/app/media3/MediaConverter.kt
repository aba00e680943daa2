/*
 * Builds FFmpeg-style argument lists to extract, resample, trim and re-filter audio, and runs them
 * through an ordered list of processors. It also waits for views to be laid out before showing
 * guide highlights, decides text direction, routes the splash screen and relays toolbar menu
 * events. All state is one untyped target field and one boolean flag. Each method casts target to
 * the type a particular constructor stored, so runCommand needs the vararg String constructor and
 * measureViews needs mode 8. The flag's meaning changes with the role: a busy guard, an abort
 * request, an ad-ready switch, a re-entrancy guard or a fallback answer.
 */
package app.media3

import android.app.Activity
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.SparseBooleanArray
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import app.ads2.HashCombiner
import app.download2.FileUtils
import app.guide.GuideSequence
import app.highlight.LayoutWaiter
import app.listeners.BillingClientWrapper
import app.listeners.DecodeOutcome
import app.media2.AppInfo
import app.media2.TrackRecord
import app.resource.RecycleCallback
import app.splitter.CloseableKt
import app.textdirection.DirectionAlgorithm
import app.textdirection.TextDirections
import app.toolbar.ToolbarController
import app.ui.listener.SplashAdCallback
import app.window.WindowCallback
import com.dorvirix.mediation.sdk.distribution.AdLog
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChangeVoiceActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplashActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar

open class MediaConverter : MenuPresenter.Callback {
    /**
     * Set only by the constructors; every method casts it without checking, so calling a method
     * meant for another role throws ClassCastException.
     */
    @JvmField var target: Any? = null
    /**
     * Starts false; markBusy sets it, unmarkBusy and reset clear it, and isCancelled reads it.
     */
    @JvmField var cancelled:Boolean = false

    constructor(o:Any?){
        this.target = o
    }

    /**
     * Mode 8 prepares the view cache that waitForLayout and measureViews use; mode 6 stores a
     * SparseBooleanArray; any other value stores a main-looper Handler with a RecycleCallback.
     */
    constructor(mode:Int){
        when(mode){
            8->{
                this.target = hashMapOf<Int, View>()
                this.cancelled = false
            }
            6->{
                this.target = SparseBooleanArray()
            }
            else->{
                this.target = Handler(Looper.getMainLooper(),RecycleCallback())
            }
        }
    }

    constructor(vararg strings:String?) {
        val processors = ArrayList<VideoProcessor>(2)
        this.target = processors

        val ffmpeg: VideoProcessor = FFmpegProcessor()
        val lanSo: VideoProcessor = LanSoProcessor()

        // Only the first path with an unlisted extension matters: it puts the second processor
        // first and returns at once. Null paths and paths without a dot are skipped, and ".MP3"
        // matches because the extension is lowercased. For example, "song.flac" gives [lanSo, ffmpeg] and
        // "song.mp3" keeps [ffmpeg, lanSo].
        for (path in strings) {
            var extension: String? = null
            if (path != null) {
                val lastIndex: Int = path.lastIndexOf(".")
                if (lastIndex != -1) {
                    extension = path.substring(lastIndex).lowercase(Locale.ENGLISH)
                }
            }
            if (extension != null) {
                val audioExtensions: HashSet<String> = HashSet<String>(5)
                audioExtensions.add(".mp4")
                audioExtensions.add(".mp3")
                audioExtensions.add(".aac")
                audioExtensions.add(".wav")
                audioExtensions.add(".m4a")
                // any other input type tries the second processor first
                if (!audioExtensions.contains(extension)) {
                    processors.add(lanSo)
                    processors.add(ffmpeg)
                    return
                }
            }
        }

        // Reached when every path is null, has no dot or has a listed extension, including an
        // empty argument list, so ffmpeg is tried first.
        processors.add(ffmpeg)
        processors.add(lanSo)
    }

    /**
     * adReady later decides in proceedFromSplash whether the splash ad is shown or the activity
     * moves straight on.
     */
    constructor(activity: SplashActivity, adReady:Boolean){
        this.target = activity
        this.cancelled = adReady
    }

    /**
     * defaultValue becomes the answer isRightToLeft gives when the algorithm is null or no scanned
     * character decides the direction.
     */
    constructor(algorithm: DirectionAlgorithm?, defaultValue:Boolean) : this(algorithm as Any?){
        this.cancelled = defaultValue
    }

    /**
     * Leaves target null, so isRightToLeft returns the flag after its argument checks.
     */
    constructor()

    open fun setup() {
    }

    fun isCancelled():Boolean{
        return cancelled
    }

    /**
     * Caches each listed view once it is found under view with a positive width, keeping earlier
     * hits across calls, and returns false until every id is cached. Once all are cached it clears
     * the busy flag and builds guides: switchId 5 highlights each guide record's cached view; any
     * other value highlights a ChangeVoiceActivity's seek bar.
     */
    fun measureViews(view: View, decodeOutcome:DecodeOutcome, vararg viewIds: Int):Boolean {
        for (id in viewIds) {
            if (!(target as HashMap<Int, View>).containsKey(Integer.valueOf(id))) {
                val view1 = view.findViewById<View>(id)
                if (view1 != null && view1.width > 0 ) {
                    (target as HashMap<Int, View>).put(Integer.valueOf(id), view1)
                }
            }
        }
        // Every requested id is now cached, so this branch always ends by returning true.
        if ( (target as HashMap<Int, View>).size == viewIds.size) {
            cancelled = false
            when(decodeOutcome.switchId){
                5->{
                    val billingClientWrapper = (decodeOutcome.target as BillingClientWrapper)
                    val guideSequence = GuideSequence(billingClientWrapper.activity as Activity)

                    for (trackRecord in billingClientWrapper.guides as ArrayList<TrackRecord>) {
                        // stemType serves as the view id key; records whose view was never cached
                        // are skipped.
                        val view2 = (target as HashMap<Int, View>).get(trackRecord.stemType)
                        if (view2 == null) continue
                        val location = IntArray(2)
                        val width = view2.width
                        val height = view2.height
                        // location receives the view's top-left in window coordinates; a 200x80
                        // view at (100, 400) gets its highlight centred at (200, 440), sized
                        // 200x80.
                        view2.getLocationInWindow(location)
                        // highlight centred on the measured view
                        billingClientWrapper.addHighlight(
                            trackRecord,
                            view2,
                            width.toFloat() / 2.0f + location[0],
                            height.toFloat() / 2.0f + location[1],
                            width.toFloat(), height.toFloat()
                        )
                        (guideSequence.items as ArrayList<Any?>).add(trackRecord.owner)
                    }

                    // The sequence is shown even if no record matched a cached view.
                    billingClientWrapper.showGuides(guideSequence)

                }
                else->{
                    val location = IntArray(2)

                    val changeVoiceActivity = decodeOutcome.target  as ChangeVoiceActivity

                    changeVoiceActivity.firstSeekBar.getLocationInWindow(location)
                    // Example: progress 30 of max 100 on a 400-px bar whose left edge is at x=50
                    // gives 30/100*400+50 = 170.
                    val seekBarHeight = changeVoiceActivity.firstSeekBar.height
                    // horizontal position of the seek bar's thumb
                    val progressWidth  = changeVoiceActivity.firstSeekBar.progress.toFloat() / changeVoiceActivity.firstSeekBar.max * changeVoiceActivity.firstSeekBar.width + location[0]
                    // The highlight sits three quarters down the bar and is a square 1.5 times the
                    // bar's height.
                    val progressHeight  = 0.75f * seekBarHeight + location[1]

                    val centerX = progressWidth
                    val centerY = progressHeight
                    val highlightSize = seekBarHeight * 1.5f
                    val guideManager = changeVoiceActivity.billingWrapper

                    val textSeekBar: TextSeekBar = changeVoiceActivity.firstSeekBar

                    // The key defaults to true, so the change-voice guide is queued until false is
                    // stored under it.
                    val showGuide = (guideManager.preferences as SharedPreferences).getBoolean("change_voice", true)

                    val removeWatermarkArrayList = guideManager.guides as ArrayList<TrackRecord>
                    if (showGuide) {
                        val trackRecord = TrackRecord()
                        trackRecord.path = "change_voice"
                        trackRecord.stemType = 2131362596
                        trackRecord.id = 2131886347
                        trackRecord.duration = 0
                        guideManager.addHighlight(trackRecord, textSeekBar, centerX, centerY, highlightSize, highlightSize)
                        removeWatermarkArrayList.add(trackRecord)
                    }

                    // Nothing is shown when the preference is off and no other guides are queued;
                    // the views were measured, so the result is still true.
                    if (removeWatermarkArrayList.isEmpty()) return true

                    val guideSequence = GuideSequence(guideManager.activity as Activity)

                    for (trackRecord in removeWatermarkArrayList) {
                        (guideSequence.items as ArrayList<Any?>).add(trackRecord.owner)
                    }

                    guideManager.showGuides(guideSequence)

                }
            }

           return true
        } else {
           return false
        }
    }

    /**
     * Drops any video stream (-vn) and overwrites output (-y). Only an input ending in lowercase
     * .wav gets the 256K bitrate, because the suffix test is case-sensitive.
     */
    fun extractAudio(input: String, output: String?):Boolean {
        val arrayList: ArrayList<String?> = ArrayList<String?>(9)
        arrayList.add("-i")
        arrayList.add(input)
        arrayList.add("-vn")
        if (input.endsWith(".wav")) {
            arrayList.add("-ab")
            arrayList.add("256K")
        }
        arrayList.add("-y")
        arrayList.add(output)
        return runCommand(output, arrayList)
    }

    /**
     * Resamples to 44100 Hz; the options handed to HashCombiner.addAll request two channels, no
     * video and overwrite, before the output path.
     */
    fun convertToPcm(input: String?, output: String?):Boolean {
        val arrayList: ArrayList<String?> = ArrayList<String?>(9)
        arrayList.add("-i")
        arrayList.add(input)
        arrayList.add("-ar")
        arrayList.add("44100")
        HashCombiner.addAll(arrayList, "-ac", "2", "-vn", "-y")
        arrayList.add(output)
        return runCommand(output, arrayList)
    }

    fun trimAudio(input: String, output: String?, start:Float, duration:Float):Boolean {
        if (input.lowercase(Locale.ROOT).endsWith(".flac")) {
            // flac is trimmed through temporary wav files
            val appInfo = AppInfo.INSTANCE
            val createTempMp3Path: String = appInfo.createTempFilePath(".wav")
            // Decodes to a temp wav, then trims it on the copy path below; a .wav name never
            // reaches this branch again. The trimmed wav is then converted to output, and any
            // failed step returns false.
            if (extractAudio(input, createTempMp3Path)) {
                val createTempMp3Path2: String = appInfo.createTempFilePath(".wav")
                return if (!trimAudio(createTempMp3Path, createTempMp3Path2, start, duration)) {
                    false
                } else extractAudio(createTempMp3Path2, output)
            }
            return false
        }
        // With -ss before -i the input is seeked to start seconds and -t keeps duration seconds,
        // copying the codec; start 12.5 and duration 3.0 produce "-ss 12.5 -i input -t 3.0".
        val arrayList: ArrayList<String?> =
            ArrayList<String?>(10)
        arrayList.add("-ss")
        arrayList.add(start.toString())
        arrayList.add("-i")
        arrayList.add(input)
        arrayList.add("-t")
        arrayList.add(duration.toString())
        arrayList.add("-acodec")
        arrayList.add("copy")
        arrayList.add("-y")
        arrayList.add(output)
        return runCommand(output, arrayList)
    }

    /**
     * Passes the submenu to the toolbar's window callback with feature id 108 and reports it
     * handled; without a callback the event is not consumed.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val callback: WindowCallback? = (target as ToolbarController).windowCallback
        if (callback != null) {
            callback.onMenuOpened(108, menu)
            return true
        }
        return false;
    }


    /**
     * Applies the volume filter, plus atempo unless tempo is 1 or 0, to the whole input; a
     * positive duration limits it to start plus duration seconds. Here -ss and -t follow -i, so
     * they act on the decoded input. Volume 1.5 and tempo 1.25 give "volume=1.5,atempo=1.25".
     */
    fun adjustVolume(input: String, output: String, volume: Float, tempo:Float, start:Float, duration:Float) :Boolean{
        val arrayList = ArrayList<String?>()

        arrayList.add("-i")
        arrayList.add(input)

        if (duration > 0) {
            arrayList.add("-ss")
            arrayList.add(start.toString())
            arrayList.add("-t")
            arrayList.add(duration.toString())
        }
        arrayList.add("-filter")

        if(tempo == 1f || tempo ==0f){
            arrayList.add("volume=$volume")
        }else{
            arrayList.add("volume=" + volume + "," + "atempo=" + tempo)
        }
        // A .wav input whose output extension, as FileUtils.getExtension gives it, is not ".wav"
        // gets a 256K bitrate.
        if (input.endsWith(".wav") && !".wav".equals(
                FileUtils.getExtension(output)
            )
        ) {
            arrayList.add("-ab")
            arrayList.add("256K")
        }

        arrayList.addAll(listOf("-vn", "-y", output))


        return runCommand(output, arrayList)
    }

    /**
     * Does nothing while the flag is set, for a null view or for no ids; otherwise it sets the
     * flag and clears the cache. The flag stays set until measureViews finds every view, which
     * then clears it.
     */
    fun waitForLayout(activity: View?, decodeOutcome: DecodeOutcome, vararg viewIds: Int) {
        if (!cancelled && activity != null && viewIds.isNotEmpty()) {
            cancelled = true
            (target as HashMap<Int, View>).clear()
            if (measureViews(activity, decodeOutcome, *viewIds)) return

            var globalLayoutListener: LayoutWaiter? = null
            globalLayoutListener =
                LayoutWaiter(
                    this,
                    activity,
                    decodeOutcome,
                    viewIds
                )
            // A listener is registered only after the first measurement misses a view, so none is
            // added when every view is already laid out.
            activity.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }


    /**
     * Also blocks waitForLayout, and a running runCommand returns false before trying its next
     * processor.
     */
    open fun markBusy() {
        cancelled =true
    }

    /**
     * Throws IllegalArgumentException for null text, a negative count or a count beyond the text
     * length.
     */
    open fun isRightToLeft(text: CharSequence?, count: Int): Boolean {
        if (text == null || count < 0 || text.length - count < 0) {
            throw IllegalArgumentException()
        } else if ((target as DirectionAlgorithm?) == null) {
            return isCancelled()
        } else {
            // 0: right-to-left, 1: left-to-right, 2: not decided yet
            var result = 2
            var index = 0
            // Stops at the first strong character: Character directionality 0 (left-to-right) or
            // 14/15 (LRE, LRO) gives false; 1/2 (right-to-left, Arabic) or 16/17 (RLE, RLO) gives
            // true. "12 abc" skips the digits and space and returns false at 'a'; count 0 or no
            // strong character returns the flag.
            while (index < count && result == 2) {
                val directionality: Byte = Character.getDirectionality(text.get(index))
                val defaultHeuristic = TextDirections.defaultHeuristic
                if (directionality.toInt() == 0) {
                    result = 1
                } else if (directionality.toInt() == 1 || directionality.toInt() == 2) {
                    result = 0
                } else {
                    when (directionality.toInt()) {
                        14, 15 -> result = 1
                        16, 17 -> result = 0
                        else -> result = 2
                    }
                }
                index++
            }
            return if (result != 0) {
                if (result != 1) {
                    isCancelled()
                } else {
                    false
                }
            } else {
                true
            }
        }
    }


    open fun unmarkBusy() {
        cancelled =false
    }

    /**
     * Clears the flag exactly as unmarkBusy does.
     */
    open fun reset() {
        cancelled =false
    }

    open fun release() {
    }

    fun proceedFromSplash() {
        // lastShownTime receives the uptime elapsed since consentRequestTime, which then restarts
        // from now.
        val uptimeMillis = SystemClock.uptimeMillis()
        (target as SplashActivity).apply {
            lastShownTime = uptimeMillis - consentRequestTime
            consentRequestTime = uptimeMillis
        }

        // With the ad-ready flag set, the SplashAdCallback is registered for the placement before
        // showAd, so it is in place when the ad reports back; otherwise the activity navigates on
        // at once.
        if(cancelled){
            CloseableKt.setAdListener("vremover_splash", SplashAdCallback(target as SplashActivity))
            AdLog.showAd((target as SplashActivity), "vremover_splash")
        }else{
            SplashActivity.navigateNext((target as SplashActivity))
        }
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // A nested call made while popups are being dismissed or the window callback runs returns
        // at once; the flag is cleared only after the panel-closed event is delivered.
        if(cancelled){
            return
        }
        cancelled =true
        (this.target as ToolbarController).apply {
            decorToolbar.toolbar.dismissPopupMenus()
            windowCallback?.onPanelClosed(108, menu)
        }
        cancelled =false
    }

    /**
     * Returns false for a null list without trying anything. Each available processor turns the
     * shared arguments into its own command and runs it, and the first success returns true. After
     * an unavailable or failed processor the output file is deleted before the next is tried: with
     * [ffmpeg, lanSo], a failed ffmpeg run deletes output and lanSo runs.
     */
    fun runCommand(outputPath: String?, arrayList: ArrayList<String?>?): Boolean {
        if (arrayList == null) {
            return false
        }
        // Clears any earlier abort, so only a markBusy during this run stops it.
        cancelled =false
        // try each processor in turn until one succeeds
        for (videoProcessor in target as ArrayList<VideoProcessor>) {

            if (cancelled) {
                cancelled = false
                return false
            }
            if (videoProcessor.isAvailable()) {
                val command: List<*> = videoProcessor.buildCommand(arrayList)
                val strArr = arrayOfNulls<String>(
                    command.size
                )
                for (i in command.indices) {
                    // Each element is cast to String?, so buildCommand must return only strings or
                    // nulls.
                    strArr[i] = command.get(i) as String?
                }
                if (videoProcessor.execute(strArr)) {
                    return true
                }
            }
            FileUtils.delete(File(outputPath))
        }

        return false
    }


    /**
     * Every processor gets the same listener, or null, so whichever one runCommand reaches has it.
     */
    fun notifyListeners(progressListener:ProgressListener?) {
        for (videoProcessor in target as ArrayList<VideoProcessor>) {
            videoProcessor.setProgressListener(progressListener)
        }
    }

}
