/*
 * Routes clicks from several unrelated screens through one View.OnClickListener, with the integer
 * tag choosing the behaviour and deciding what the untyped any, root and extra arguments are cast
 * to. Tag 0 toggles a track row in ChordPlayActivity, tag 1 handles the export choice in
 * SpleeterPreviewActivity, tag 2 sets an output extension and passes the item to the action view's
 * callback, tag 3 runs a SourceAction on one SourceItem, and tag 4 closes a dialog on
 * LimitedSaleActivity. Each caller must pass arguments of the types its tag casts to, or the click
 * throws ClassCastException. Any other tag does nothing.
 */
package app.ui.listener

import android.app.Activity
import android.content.Context
import android.os.PowerManager
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.action.SourceAction
import dialog.ActivityDialogBuilder
import dialog.AppDialog
import app.convert.ConvertConfig
import app.dialogs.FileActionDialog
import app.util.ToastHelper
import audio.util.AppUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorvirix.android.donate.components.activity.LimitedSaleActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch.BaseActionView
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch.ConvertActionView

class ActionClickListener(
    private val any: Any,
    private val tag: Int,
    private val root: Any,
    private val extra: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (tag) {
            0 -> {
                // The holder is read for its live adapter position rather than a captured index,
                // so the row that was tapped is toggled even after items moved.
                val position = (any as TrackViewHolder).bindingAdapterPosition
                // NO_POSITION means the holder is no longer bound to a row, so the click is
                // dropped.
                if (position == RecyclerView.NO_POSITION) return
                val actionClick = root as ChordPlayActivity
                val config = actionClick.initViews[position]
                // At least one track has to stay enabled
                if (config.enabled &&
                    actionClick.initViews.none { it.enabled && it != config }) {
                    // The context for the toast comes from extra, which TrackViewHolder passes as
                    // the row's item view.
                    ToastHelper.showToast((extra as View).context.applicationContext, R.string.hint_at_least_one_tracks)
                    return
                }
                // The model flag is flipped first, then the row is redrawn, and then the activity
                // is told the track set changed.
                config.enabled = !config.enabled
                actionClick.initViewModel.notifyItemChanged(position)
                actionClick.onTracksChanged()
            }

            1 -> {
                val fastTick = any as SpleeterPreviewActivity
                val sheetDialog = root as BottomSheetDialog
                val trackGroup = extra as RadioGroup
                // The sheet is dismissed before anything else, so it is already closed when the
                // warning dialog or the export starts.
                sheetDialog.dismiss()
                // The choice is saved under "k_save_track". It is true only when saveDirectExportRadio is
                // checked.
                fastTick.saveTrack = trackGroup.checkedRadioButtonId == R.id.saveDirectExportRadio
                AppUtils.saveBoolean("k_save_track", fastTick.saveTrack)
                val powerManager =
                    fastTick.getSystemService(Context.POWER_SERVICE) as PowerManager?
                if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(fastTick.packageName)) {
                    // A null prefs object counts as a first run, the same as a missing key, so the
                    // warning is still shown.
                    val isFirst = AppUtils.prefs?.getBoolean("k_first_spleeter", true)
                    if (isFirst == null || isFirst) {
                        val dialog = ActivityDialogBuilder(fastTick)
                        dialog.setTitle(R.string.app_name)
                        dialog.setMessage(R.string.data_loss_tips)
                        dialog.setCancelable(false)
                        dialog.setPositiveButton(R.string.try_now, DialogClickListener(fastTick, 1))
                            .setNegativeButton(R.string.cancel, DialogClickListener(fastTick, 2))
                            .show()
                        // The flag is cleared as soon as the dialog is shown, so the warning
                        // appears only once per install.
                        AppUtils.saveBoolean("k_first_spleeter", false)
                        // Export is not started on this path. The dialog's buttons, handled by
                        // DialogClickListener with tags 1 and 2, take over from here.
                        return
                    }
                }
                fastTick.exportWithPermissionCheck()
            }

            2 -> {
                val actionView: BaseActionView = any as ConvertActionView
                val convertConfig = actionView.item as ConvertConfig
                val formatLabels = extra as RadioGroup
                val formatOptions = root as Array<String>
                val formatValue = formatLabels.checkedRadioButtonId
                convertConfig.extension = ".${formatOptions[formatValue]}"
                actionView.callback.onAction(actionView.item)
            }

            3 -> {
                val actionType = any as FileActionDialog
                // The action code is carried in the clicked view's tag. A view whose tag is not an
                // Int is ignored and the dialog stays open.
                val viewTag = v.tag
                if (viewTag is Int) {
                    val action = SourceAction()
                    action.action = viewTag
                    // The action runs on a single-item list built from extra, with root as the
                    // host activity.
                    action.execute(root as Activity, arrayListOf(extra as SourceItem))
                    (actionType.dialog as AppDialog).dismiss()
                }
            }

            4 -> {
                (any as AppDialog).dismiss()
                val countingDownView = (root as LimitedSaleActivity).countingDownView
                // The countdown is stopped before the callback runs.
                if (!countingDownView.stopped) {
                    countingDownView.stopped = true
                }
                @Suppress("UNCHECKED_CAST")
                (extra as (Boolean) -> Unit).invoke(false)
            }

            else -> {
            }
        }
    }

}
