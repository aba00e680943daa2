/*
 * Gathers Android appcompat tinting helpers and a holder whose six untyped fields mean different
 * things depending on which constructor built the instance. Variant 2 fills them with drawable id
 * groups that getTintList scans. Variant 4 makes six parallel lists that addHeads appends to. The
 * default variant sets up a main-thread Handler for postMessage, and the Context constructor
 * supplies the Context that readAsset opens assets through. Each instance method casts its fields
 * to the type its matching constructor stored, so on an instance built another way the cast fails;
 * readAsset reports that failure as a TranscribeException. The companion helpers use no instance
 * state.
 */
package app.transcription.assets

import audio.util.AdSessionHost
import androidx.core.graphics.ColorUtils
import messaging.PostRunnable
import logging.LogSink
import engine.EngineState
import androidx.appcompat.R
import androidx.appcompat.widget.ThemeUtils
import androidx.appcompat.widget.DrawableUtils
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.AppCompatDrawableManager
import app.chord.transcription.ChordHeadProbabilities
import com.welnedor.chordtranscription.TranscribeErrorCode
import com.welnedor.chordtranscription.TranscribeException
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

class ResourceHelper {
    /**
     * Holds an acknowledgement list, an empty map, a drawable id array, a list of triad values or
     * an AtomicBoolean, depending on the constructor; the other Any? fields are overloaded the
     * same way.
     */
    @JvmField
    var pendingItems: Any? = null
    @JvmField
    var itemMap: Any? = null
    @JvmField
    var handler: Any? = null
    @JvmField
    var dispatcher: Any? = null
    @JvmField
    val context: Any?
    @JvmField
    var tintSets: Any? = null

    /**
     * Stores host in context, webView in tintSets, scriptContent in handler and contextType in
     * dispatcher. The resources are kept twice: in order in pendingItems, and in itemMap under a
     * fresh key each. A null list leaves both empty, and a strategy listed twice gets two keys.
     */
    constructor(
        host: AdSessionHost?,
        webView: WebView?,
        scriptContent: String?,
        resources: List<AcknowledgeStrategy>?,
        contextType: Any?
    ) : super() {
        val refs = ArrayList<Any?>()
        this.pendingItems = refs
        this.itemMap = HashMap<String?, Any?>()
        this.context = host
        this.tintSets = webView
        this.handler = scriptContent
        this.dispatcher = contextType
        if (resources != null) {
            refs.addAll(resources)
            for (ack in resources) {
                // The key is a random UUID string, so keys do not depend on the strategy's
                // content.
                val id = UUID.randomUUID().toString()
                (this.itemMap as HashMap<String?, AcknowledgeStrategy?>)[id] = ack
            }
        }
    }

    /**
     * All fields other than context start as empty insertion-ordered maps; readAsset relies on
     * context being a Context, which this constructor provides.
     */
    constructor(context: Context?) {
        this.context = context
        this.tintSets = LinkedHashMap<Any?, Any?>()
        this.pendingItems = LinkedHashMap<Any?, Any?>()
        this.itemMap = LinkedHashMap<Any?, Any?>()
        this.handler = LinkedHashMap<Any?, Any?>()
        this.dispatcher = LinkedHashMap<Any?, Any?>()
    }

    /**
     * Any variant other than 2 or 4 takes the else branch, which leaves itemMap and dispatcher
     * null.
     */
    constructor(variant: Int) {
        when (variant) {
            2 -> {
                // Drawable resource groups; tintSets, handler and dispatcher are read by getTintList
                this.context = intArrayOf(
                    R.drawable.abc_textfield_search_default_mtrl_alpha,
                    R.drawable.abc_textfield_default_mtrl_alpha,
                    R.drawable.abc_ab_share_pack_mtrl_alpha
                )
                this.tintSets = intArrayOf(
                    R.drawable.abc_ic_commit_search_api_mtrl_alpha,
                    R.drawable.abc_seekbar_tick_mark_material,
                    R.drawable.abc_ic_menu_share_mtrl_alpha,
                    R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                    R.drawable.abc_ic_menu_cut_mtrl_alpha,
                    R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                    R.drawable.abc_ic_menu_paste_mtrl_am_alpha
                )
                this.pendingItems = intArrayOf(
                    R.drawable.abc_textfield_activated_mtrl_alpha,
                    R.drawable.abc_textfield_search_activated_mtrl_alpha,
                    R.drawable.abc_cab_background_top_mtrl_alpha,
                    R.drawable.abc_text_cursor_material,
                    R.drawable.abc_text_select_handle_left_mtrl,
                    R.drawable.abc_text_select_handle_middle_mtrl,
                    R.drawable.abc_text_select_handle_right_mtrl
                )
                this.itemMap = intArrayOf(
                    R.drawable.abc_popup_background_mtrl_mult,
                    R.drawable.abc_cab_background_internal_bg,
                    R.drawable.abc_menu_hardkey_panel_mtrl_mult
                )
                this.handler = intArrayOf(
                    R.drawable.abc_tab_indicator_material,
                    R.drawable.abc_textfield_search_material
                )
                this.dispatcher = intArrayOf(
                    R.drawable.abc_btn_check_material,
                    R.drawable.abc_btn_radio_material,
                    R.drawable.abc_btn_check_material_anim,
                    R.drawable.abc_btn_radio_material_anim
                )
            }
            4 -> {
                // Per-head lists filled by addHeads
                this.pendingItems = ArrayList<Any?>()
                this.context = ArrayList<Any?>()
                this.tintSets = ArrayList<Any?>()
                this.itemMap = ArrayList<Any?>()
                this.handler = ArrayList<Any?>()
                this.dispatcher = ArrayList<Any?>()
            }
            else -> {
                // Bound to the main looper, so runnables posted by postMessage run on the main
                // thread whichever thread calls it.
                this.handler = Handler(Looper.getMainLooper())
                this.tintSets = LogSink()
                this.context = EngineState()
                this.pendingItems = AtomicBoolean(false)
            }
        }
    }

    /**
     * Appends the entries at indices start up to but not including end from all six heads, one
     * list per head, so index i means the same frame in every list. For example start 2 and end 5
     * add three entries to each list, and start >= end adds none. Needs the variant 4 constructor.
     */
    fun addHeads(heads: ChordHeadProbabilities, start: Int, end: Int) {
        for (t in start until end) {
            (this.pendingItems as ArrayList<Any?>).add(heads.triad[t])
            (this.context as ArrayList<Any?>).add(heads.bass[t])
            (this.tintSets as ArrayList<Any?>).add(heads.seventh[t])
            (this.itemMap as ArrayList<Any?>).add(heads.ninth[t])
            (this.handler as ArrayList<Any?>).add(heads.eleventh[t])
            (this.dispatcher as ArrayList<Any?>).add(heads.thirteenth[t])
        }
    }


    /**
     * Returns null for any resource id not matched below. Fixed ids map to fixed color resources
     * or theme attributes, and the three group arrays set up by variant 2 are checked after the
     * fixed button and spinner ids.
     */
    fun getTintList(context: Context, resId: Int): ColorStateList? {
        if (resId == R.drawable.abc_edit_text_material) {
            return context.getColorStateList(R.color.abc_tint_edittext)
        }
        if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return context.getColorStateList(R.color.abc_tint_switch_track)
        }
        // The switch thumb id skips this chain and gets its state list built after it.
        if (resId != R.drawable.abc_switch_thumb_material) {
            if (resId == R.drawable.abc_btn_default_mtrl_shape) {
                return createButtonTint(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal))
            }
            if (resId == R.drawable.abc_btn_borderless_material) {
                // Passing 0, a fully transparent color, leaves the borderless button's default
                // state transparent.
                return createButtonTint(context, 0)
            }
            if (resId == R.drawable.abc_btn_colored_material) {
                return createButtonTint(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent))
            }
            if (resId == R.drawable.abc_spinner_mtrl_am_alpha || resId == R.drawable.abc_spinner_textfield_background_material) {
                return context.getColorStateList(R.color.abc_tint_spinner)
            }
            // containsValue scans linearly; an id present in more than one group gets the first
            // group tested here.
            if (containsValue(resId, this.tintSets as IntArray)) {
                return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal)
            }
            if (containsValue(resId, this.handler as IntArray)) {
                return context.getColorStateList(R.color.abc_tint_default)
            }
            if (containsValue(resId, this.dispatcher as IntArray)) {
                return context.getColorStateList(R.color.abc_tint_btn_checkable)
            }
            if (resId == R.drawable.abc_seekbar_thumb_material) {
                return context.getColorStateList(R.color.abc_tint_seek_thumb)
            }
            return null
        }
        val colorThumb: ColorStateList
        val fabThumb = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal)
        if (fabThumb != null && fabThumb.isStateful) {
            // ColorStateList uses the first spec that matches a view state, so disabled comes
            // before checked, and the empty set, which matches every state, must come last.
            val tmp = arrayOfNulls<IntArray>(3)
            tmp[0] = DISABLED_STATE_SET
            val c0 = IntArray(3)
            // getColorForState returns the fallback 0 when the theme list has no color for the
            // disabled state.
            c0[0] = fabThumb.getColorForState(tmp[0]!!, 0)
            tmp[1] = CHECKED_STATE_SET
            c0[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
            tmp[2] = EMPTY_STATE_SET
            c0[2] = fabThumb.defaultColor
            colorThumb = ColorStateList(tmp, c0)
        } else {
            val tmp = arrayOfNulls<IntArray>(3)
            tmp[0] = DISABLED_STATE_SET
            val c0 = IntArray(3)
            // A non-stateful or missing theme list gives no disabled color to reuse, so a disabled
            // variant of the theme color is used instead.
            c0[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
            tmp[1] = CHECKED_STATE_SET
            c0[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
            tmp[2] = EMPTY_STATE_SET
            c0[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
            colorThumb = ColorStateList(tmp, c0)
        }
        return colorThumb
    }

    /**
     * Reads the whole asset as UTF-8 text, the default of Kotlin's bufferedReader, and use closes
     * the reader. Any failure becomes MODEL_NOT_FOUND with the asset name: a missing asset, a read
     * error, or context not being a Context.
     */
    @Throws(TranscribeException::class)
    fun readAsset(name: String): String {
        try {
            val app = this.context as Context
            val stream = app.assets.open(name)
            stream.bufferedReader().use { r -> return r.readText() }
        } catch (e: Exception) {
            throw TranscribeException(TranscribeErrorCode.MODEL_NOT_FOUND, "asset missing: " + name, e)
        }
    }

    /**
     * Requires the default-variant constructor, where handler is a main-looper Handler; the
     * runnable gets this instance plus what and message.
     */
    fun postMessage(what: Int, message: String) {
        (this.handler as Handler).post(PostRunnable(this, what, message))
    }

    companion object {
        // The view state sets the tint lists are keyed by (as appcompat's ThemeUtils has them).
        private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
        private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
        private val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
        private val EMPTY_STATE_SET = IntArray(0)

        /**
         * Builds exactly len floats. If len is 0 or less, the array is empty; a null or empty
         * array fills every slot with defaultValue. Otherwise the elements are copied, with
         * non-numeric ones becoming defaultValue. For example [0.5, 0.7] with len 4 gives [0.5,
         * 0.7, 0.7, 0.7].
         */
        @JvmStatic
        fun toFloatArray(array: JSONArray?, len: Int, defaultValue: Float): FloatArray {
            if (len <= 0) return FloatArray(0)
            return if (array == null || array.length() == 0) {
                FloatArray(len) { defaultValue }
            } else {
                FloatArray(len) { i ->
                    // Indexes past the end reuse the last element
                    val maxIndex = if (i <= array.length() - 1) i else array.length() - 1
                    array.optDouble(maxIndex, defaultValue.toDouble()).toFloat()
                }
            }
        }

        /**
         * Returns false for an empty array.
         */
        @JvmStatic
        fun containsValue(value: Int, array: IntArray): Boolean {
            for (i in array) {
                if (i == value) {
                    return true
                }
            }
            return false
        }

        /**
         * The disabled state uses the disabled form of colorButtonNormal, whatever colorPrimary
         * is. Pressed and focused both show the control highlight composited over colorPrimary, so
         * a translucent highlight tints rather than replaces it. Every other state shows
         * colorPrimary unchanged.
         */
        @JvmStatic
        fun createButtonTint(context: Context, colorPrimary: Int): ColorStateList {
            val colorControlHighlight = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight)
            val colorButtonNormal = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal)
            return ColorStateList(
                    arrayOf(DISABLED_STATE_SET, PRESSED_STATE_SET, FOCUSED_STATE_SET, EMPTY_STATE_SET),
                    IntArray(4).also {
                        it[0] = colorButtonNormal
                        it[1] = ColorUtils.compositeColors(colorControlHighlight, colorPrimary)
                        it[2] = ColorUtils.compositeColors(colorControlHighlight, colorPrimary)
                        it[3] = colorPrimary
                    }
            )
        }

        /**
         * Mutating first gives the drawable its own state where appcompat allows it, so the filter
         * does not spread to drawables sharing that state. A null blendMode defaults to SRC_IN.
         */
        @JvmStatic
        fun setTintColor(d: Drawable, tintColor: Int, blendMode: PorterDuff.Mode?) {
            val tgt = if (DrawableUtils.canSafelyMutateDrawable(d)) d.mutate() else d
            val mode = if (blendMode != null) blendMode else PorterDuff.Mode.SRC_IN
            tgt.colorFilter = AppCompatDrawableManager.getPorterDuffColorFilter(tintColor, mode)
        }

        /**
         * Builds a three-layer drawable from the two appcompat star icons scaled to the sizeResId
         * dimension, with the layer ids a rating bar's progress drawable expects.
         */
        @JvmStatic
        fun createRatingStars(drawableManager: ResourceManagerInternal, context: Context, sizeResId: Int): LayerDrawable {
            val pixelSize = context.resources.getDimensionPixelSize(sizeResId)
            val starEmpty = drawableManager.getDrawable(context, R.drawable.abc_star_black_48dp)
            val starAlpha = drawableManager.getDrawable(context, R.drawable.abc_star_half_black_48dp)
            val starFullSource: BitmapDrawable
            val starFullSecondary: BitmapDrawable
            // A BitmapDrawable already at the exact pixel size is reused as is; anything else is
            // drawn into a new square ARGB_8888 bitmap of that size.
            if (starEmpty is BitmapDrawable && starEmpty.intrinsicWidth == pixelSize && starEmpty.intrinsicHeight == pixelSize) {
                starFullSource = starEmpty
                // A second wrapper around the same bitmap lets the progress layer get its own tile
                // mode without changing the reused drawable.
                starFullSecondary = BitmapDrawable(starFullSource.bitmap)
            } else {
                val bitmap = Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.ARGB_8888)
                val bc = Canvas(bitmap)
                starEmpty.setBounds(0, 0, pixelSize, pixelSize)
                starEmpty.draw(bc)
                starFullSource = BitmapDrawable(bitmap)
                starFullSecondary = BitmapDrawable(bitmap)
            }
            // Horizontal repeat tiles the star across the width the progress layer is given.
            starFullSecondary.setTileModeX(Shader.TileMode.REPEAT)
            val starHalfSource: BitmapDrawable
            if (starAlpha is BitmapDrawable && starAlpha.intrinsicWidth == pixelSize && starAlpha.intrinsicHeight == pixelSize) {
                starHalfSource = starAlpha
            } else {
                val bitmap = Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.ARGB_8888)
                val bc = Canvas(bitmap)
                starAlpha.setBounds(0, 0, pixelSize, pixelSize)
                starAlpha.draw(bc)
                starHalfSource = BitmapDrawable(bitmap)
            }
            // Layer 0 and layer 2 both come from the first star icon, and layer 1 comes from the
            // half-star icon; the ids set below mark them as background, secondary progress and
            // progress.
            val layer = LayerDrawable(arrayOf<Drawable>(starFullSource, starHalfSource, starFullSecondary))
            layer.setId(0, android.R.id.background)
            layer.setId(1, android.R.id.secondaryProgress)
            layer.setId(2, android.R.id.progress)
            return layer
        }
    }
}
