/*
 * Applies user moves of a Slider to one KaraokeActivity setting, chosen by kind, and refreshes the
 * paired label. Kind 0 sets record latency and kind 1 sets track offset, each rounded and clamped
 * to -12..12. Kind 2 sets record gain and any other kind sets playback gain, each clamped to
 * 0..200. Changes made in code, reported with fromUser false, are ignored.
 */
package app.ui.listener

import android.widget.TextView
import app.core.MathUtils
import app.dialogs.VolumeSheetController
import audio.util.AppUtils
import com.google.android.material.slider.Slider
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

class SliderValueListener2(val activity: KaraokeActivity, val label: TextView, val kind: Int) :
    Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        when (kind) {
            0 -> {
                if (fromUser) {
                    // The rounded value is clamped. For example, 15 is stored as 12 and -20 as
                    // -12.
                    activity.recordLatency =
                        MathUtils.clamp(
                            AppUtils.roundFloatToInt(value),
                            -12,
                            12,
                        )
                    // The label shows the clamped value, not the raw slider value.
                    label.text = KaraokeActivity.formatSignedOffset(activity.recordLatency)
                }
            }

            1 -> {
                if (fromUser) {
                    activity.trackOffset =
                        MathUtils.clamp(
                            AppUtils.roundFloatToInt(value),
                            -12,
                            12,
                        )
                    label.text = KaraokeActivity.formatSignedOffset(activity.trackOffset)
                }
            }

            2 -> {
                if (fromUser) {
                    // For example, a rounded 250 is stored as 200 and -5 as 0.
                    activity.recordGain =
                        MathUtils.clamp(
                            AppUtils.roundFloatToInt(value),
                            0,
                            200,
                        )
                    KaraokeActivity.bindRecordGainText(label, activity)
                    // Keep the volume slider of the open sheet in step.
                    val holder = activity.exportDialogHolder
                    // The sheet is updated only while its dialog is showing. A missing holder, or
                    // a sheet that is null or hidden, is skipped.
                    val sheet =
                        if (holder != null && (holder.sheet?.isShowing ?: false)) {
                            holder
                        } else {
                            null
                        }
                    if (sheet != null) {
                        val percent = activity.recordGain
                        // The gain is converted to decibels and snapped to the sheet slider's step
                        // size, because a Material Slider rejects a value that is not a multiple
                        // of its step.
                        val db = KaraokeActivity.gainToDecibels(percent)
                        val volumeSlider = sheet.volumeSlider
                        if (volumeSlider != null) {
                            volumeSlider.setValue(
                                VolumeSheetController.snapToStep(db, volumeSlider.getStepSize()),
                                false,
                            )
                        }
                    }
                }
            }

            else -> {
                if (fromUser) {
                    activity.playbackGain =
                        MathUtils.clamp(
                            AppUtils.roundFloatToInt(value),
                            0,
                            200,
                        )
                    // Playback gain has no linked sheet, so only its label is refreshed.
                    KaraokeActivity.bindPlaybackGainText(label, activity)
                }
            }
        }
    }
}
