/*
 * Keeps the state behind an effect-picking bottom sheet for one AudioPlayer and builds that sheet.
 * show creates the views once, loads the presets from an asset file and hands picks to an
 * ActionCallback of kind 0, which writes selectedTrack and the player's effect fields. updateLabel
 * then reads selectedTrack to draw the label. The companion also blends colors and converts
 * between slider positions and decibels along matching piecewise-linear segments.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.audio2.AudioPlayer
import app.listeners.CallbackDispatcher
import app.sound.preset.SoundEffectPreset
import com.google.android.material.bottomsheet.BottomSheetDialog
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.RoundTouchView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.VerticalSlider

/**
 * State of the effect bottom sheet, plus helpers for its label, colors and slider mapping.
 */
class VolumeSheetController(
    @JvmField
    val activity: AppCompatActivity,
    val mixPlayer: AudioPlayer,
    initialSelection: SoundEffectPreset?,
    initialValue: Float,
    val onApply: (SoundEffectPreset?) -> Unit,
    val onDismiss: (() -> Unit)?
) {
    /**
     * Null until the first show. Later calls reuse the same dialog, so the views, presets and
     * listener are built only once.
     */
    var sheet: BottomSheetDialog? = null
    var volumeSlider: VerticalSlider? = null
    var dialogBinding: CallbackDispatcher? = null

    /**
     * Null means no effect is selected, which disables the dial and makes the label read OFF.
     */
    var selectedTrack: SoundEffectPreset? = initialSelection?.copy()

    val trackAdapter = SingleChoiceAdapter(SingleChoiceAdapter.DIFF_CALLBACK).apply {
        // Starts with no row checked; show replaces this with the index of the current selection.
        selectedPosition = -1
    }

    // ═════════════════════════════════════════════════════════════
    // Companion — shared helpers
    // ═════════════════════════════════════════════════════════════

    /**
     * Builds the sheet on first use (effect list, strength dial with its label) and shows it; a
     * pick goes through ActionCallback kind 0, closing the sheet calls onDismiss.
     */
    fun show() {
        var dialog = sheet
        if (dialog == null) {
            val context = activity
            val root = android.widget.LinearLayout(context)
            root.orientation = android.widget.LinearLayout.VERTICAL
            val title = TextView(context)
            val label = TextView(context)
            val dial = RoundTouchView(context)
            val list = androidx.recyclerview.widget.RecyclerView(context)
            list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            list.adapter = trackAdapter
            root.addView(title)
            root.addView(dial, android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 400))
            root.addView(label)
            root.addView(list)
            // The dial is usable only while an effect is selected, which matches what
            // ActionCallback does on each pick.
            dial.isEnabled = selectedTrack != null
            // The effect list: the presets shipped in assets/sound_effects.json, the current one checked.
            val json = org.json.JSONArray(context.assets.open("sound_effects.json").bufferedReader().use { it.readText() })
            val presets = (0 until json.length()).map { SoundEffectPreset(json.getJSONObject(it)) }
            // Gives -1 when no preset's key equals the current one, which leaves every row
            // unchecked.
            trackAdapter.selectedPosition = presets.indexOfFirst { it.key == selectedTrack?.key }
            trackAdapter.submitList(presets)
            trackAdapter.selectionListener = ActionCallback(this, dial, title, label, 0)
            dialog = BottomSheetDialog(context)
            dialog.setContentView(root)
            dialog.setOnDismissListener { onDismiss?.invoke() }
            sheet = dialog
            // Draws the label once up front; after that, ActionCallback redraws it on each pick.
            updateLabel(this, label, dial)
        }
        dialog.show()
    }

    companion object {

        /** Blends from 0x72ED71 toward the RGB of [color] by [ratio], clamped to 0..1. */
        @JvmStatic
        fun blendColor(ratio: Float, color: Int): Int {
            val r = ratio.coerceIn(0f, 1f)
            // Alpha is always 255, whatever ratio is and whatever alpha color carries.
            val a = (0 * r + 0xFF).toInt()
            val r1 = 0x72
            val g = 0xED
            val b = 0x71
            val r2 = ((color ushr 16) and 0xFF)
            val g2 = ((color ushr 8) and 0xFF)
            val b2 = (color and 0xFF)
            // Each channel moves linearly and is truncated, so ratio 0.5 toward 0x0000FF gives 57,
            // 118, 184.
            val rr = ((r2 - r1) * r + r1).toInt()
            val gg = ((g2 - g) * r + g).toInt()
            val bb = ((b2 - b) * r + b).toInt()
            return Color.argb(a, rr, gg, bb)
        }

        /**
         * Maps a slider position to a gain in dB along piecewise-linear segments;
         * positions at or below -14 map to -320.
         */
        /** db rounded to the nearest multiple of step (a step of 0 or less leaves db as it is). */
        @JvmStatic
        fun snapToStep(db: Float, step: Float): Float =
            if (step > 0f) Math.round(db / step) * step else db

        @JvmStatic
        fun sliderToDecibels(position: Float): Float {
            var result = position
            // Zero and above pass through unchanged. Below that, -3 doubles to -6, -8 gives
            // (-8+6)*4.5-12 = -21, and -12 gives (-12+10)*7.5-30 = -45. NaN fails every comparison
            // and ends at -320.
            if (!(result >= 0f)) {
                if (result >= -6f) {
                    result *= 2f
                } else {
                    val base: Float
                    val offset: Float
                    val scale: Float
                    if (result >= -10f) {
                        base = -12f
                        offset = result + 6
                        scale = 4.5f
                    } else {
                        if (!(result > -14f)) {
                            return -320f
                        }
                        base = -30f
                        offset = result + 10
                        scale = 7.5f
                    }
                    result = offset * scale + base
                }
            }
            return result
        }

        /**
         * Inverse of [sliderToDecibels]; a positive [step] snaps the result to its multiples.
         */
        @JvmStatic
        fun decibelsToSlider(decibels: Float, step: Float): Float {
            var result = decibels
            if (!(result >= 0f)) {
                // Undoes each segment of sliderToDecibels, so -21 dB gives -8 and -45 gives -12.
                // Values of -60 and below, including -320 and NaN, pin to -14.
                if (result >= -12f) {
                    result /= 2f
                } else if (result >= -30f) {
                    result = (result + 12) / 4.5f + -6f
                } else if (!(result > -60f)) {
                    result = -14f
                } else {
                    result = (result + 30) / 7.5f + -10f
                }
            }
            // For example, -8.3 with step 0.5 gives round(-16.6) = -17, so the result is -8.5.
            return if (!(step <= 0f)) Math.round(result / step) * step else result
        }

        @SuppressLint("SetTextI18n")
        @JvmStatic
        fun updateLabel(
            owner: VolumeSheetController,
            representSlider: TextView,
            valueSlider: RoundTouchView
        ) {
            val activity = owner.activity
            // The percent is truncated, so a dial value of 42.7 shows 42%. The OFF and percent
            // states also use different text colors.
            if (owner.selectedTrack == null) {
                representSlider.text = "OFF "
                representSlider.setTextColor(ContextCompat.getColor(activity, 2131099805))
            } else {
                representSlider.text = "${valueSlider.value.toInt()}% "
                representSlider.setTextColor(ContextCompat.getColor(activity, 2131099723))
            }
        }
    }
}
