/*
 * Reacts to one delivered value by casting the four constructor slots to the types its kind
 * requires. Kind 0 receives a preset or null from the sheet's list. It pushes that choice into the
 * controller, the dial, the title, the player and onApply. Other kinds let many instances share
 * one result list and one pending map, and the instance that drains the map fires the consumer.
 */
package app.dialogs

import android.util.Log
import android.widget.TextView
import app.audio2.AudioPlayer
import app.audio2.ClearEffectsConsumer
import app.audio2.EffectsApplier
import app.sound.preset.SoundEffectPreset
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.RoundTouchView

/**
 * Function object with two roles picked by [kind]:
 * 0 applies the effect preset chosen in the sheet; any other kind collects the
 * SKU details of one query and hands the full list on once no query is pending.
 */
class ActionCallback(
    val owner: Any?,
    val target: Any?,
    val first: Any?,
    val second: Any?,
    val kind: Int
) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                val controller = owner as VolumeSheetController
                val slider = target as RoundTouchView
                val title = first as TextView
                val label = second as TextView
                // Null arrives when the checked row is tapped again, and it means no effect.
                val selected = input as SoundEffectPreset?
                if (selected == null) {
                    controller.selectedTrack = null
                    slider.isEnabled = false
                    title.setText(2131886340)
                    val player = controller.mixPlayer
                    player.effectPreset = null
                    player.effectEnabled = false
                    player.commandQueue.offer(ClearEffectsConsumer())
                    controller.onApply.invoke(null)
                } else {
                    slider.isEnabled = true
                    title.setText(2131886341)
                    val preset = selected.copy()
                    // The dial's 0..100 reading becomes the strength, so 75 gives 0.75. The
                    // strength is applied to the copy, not to the list item passed in.
                    preset.applyValue(slider.value / 100f)
                    controller.selectedTrack = preset
                    val player = controller.mixPlayer
                    player.effectPreset = preset
                    player.effectEnabled = preset.hasEffect()
                    val effects = AudioPlayer.buildEffects(preset)
                    player.commandQueue.offer(EffectsApplier(1, effects))
                    controller.onApply.invoke(preset)
                }
                // This runs after selectedTrack is set because updateLabel reads it to choose
                // between OFF and a percentage.
                VolumeSheetController.updateLabel(controller, label, slider)
            }
            else -> {
                val list = input as List<Any?>
                val collected = owner as ArrayList<Any?>
                collected.addAll(list)
                val key = (first as Map.Entry<*, *>).key
                val pending = target as LinkedHashMap<Any?, Any?>
                // Every pending key must be in the map before the first result arrives. Otherwise
                // an early result could empty the map and hand on a partial list.
                pending.remove(key)
                if (pending.isEmpty()) {
                    Log.d("billing", "billing querySkuDetails postValue $collected")
                    (second as (Any?) -> Unit).invoke(collected)
                }
            }
        }
    }
}
