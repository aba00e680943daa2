/*
 * Handles the results of the karaoke screen's activity-result launchers, with one kind per
 * launcher. Kind 0 returns from another screen and starts recording if microphone permission is
 * now held. Kind 1 receives the answer to the microphone permission request. Kind 2 receives a
 * picked lyrics file. Any other kind receives edited lyrics text. A picked file that passes the
 * name and size checks is handed to a SwitchRunnable on the activity's pitchExecutor. Edited text
 * is parsed inline against durationMs and posted to the view model's lyricLines.
 */
package app.ui.listener

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dispatch.SwitchRunnable
import app.ui.runnables.LyricsLrcParser
import dialog.ActivityDialogBuilder
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.KaraokeVM

/** Activity result callbacks of [KaraokeActivity], selected by [kind]. */
class KaraokeResultHandler(val activity: KaraokeActivity, val kind: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(p: Any?) {
        when (kind) {
            0 -> {
                val result = p as ActivityResult
                // Recording starts only if microphone permission is granted at this point.
                // Otherwise nothing happens.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    activity.startRecording()
                }
            }

            1 -> {
                val isGranted = p as Boolean
                if (isGranted) {
                    activity.startRecording()
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.RECORD_AUDIO,
                    )
                ) {
                    // Denied without a rationale to show: explain in a dialog.
                    ActivityDialogBuilder(activity)
                        .setMessage(R.string.mic_permission_required_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.open_settings, KaraokeDialogClickListener(activity, 4))
                        .show()
                }
            }

            2 -> {
                val uri = p as Uri?
                if (uri != null) {
                    // Picked file: accept a .lrc of at most 5 MiB.
                    val meta =
                        runCatching {
                            // Asks the provider for the display name and size. A thrown error, a
                            // null cursor or an empty cursor each yield a null name and a size of
                            // -1.
                            activity.contentResolver.query(
                                uri,
                                arrayOf<String?>(
                                    OpenableColumns.DISPLAY_NAME,
                                    OpenableColumns.SIZE,
                                ),
                                null,
                                null,
                                null,
                            )?.use {
                                if (!it.moveToFirst()) return@runCatching null to -1L
                                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                                var name: String? = null
                                var size = -1L
                                // A column that is absent (index -1) or null keeps its default.
                                if (nameIndex >= 0 && !it.isNull(nameIndex)) name = it.getString(nameIndex)
                                if (sizeIndex >= 0 && !it.isNull(sizeIndex)) size = it.getLong(sizeIndex)
                                name to size
                            } ?: (null to -1L)
                        }.getOrElse { null to -1L }
                    // When the provider gives no name, the URI's last path segment is used
                    // instead.
                    val displayName = meta.first ?: uri.lastPathSegment ?: ""
                    val sizeBytes = meta.second
                    // The limit is 5 * 1024 * 1024 = 5,242,880 bytes: a file of that size is
                    // accepted, and one of 5,242,881 is rejected. An unknown size of -1 passes, so
                    // then only the extension is checked.
                    if (!displayName.endsWith(".lrc", ignoreCase = true) || sizeBytes > 5 * 1024 * 1024) {
                        Toast.makeText(activity, R.string.invalid_lrc_file, Toast.LENGTH_SHORT).show()
                    } else if (!activity.loaded) {
                        activity.loaded = true
                        val task = SwitchRunnable(18, activity, uri)
                        activity.pitchExecutor.submit(task)
                    }
                }
            }

            else -> {
                val result = p as ActivityResult
                // A cancelled edit leaves the current lyrics unchanged.
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    // A missing intent or a missing k_data extra is treated as empty text.
                    val editedLrc = data?.getStringExtra("k_data") ?: ""
                    // The parsed lines go out through LiveData.postValue, which may be called from
                    // any thread and delivers the update on the main thread.
                    val parsed =
                        LyricsLrcParser.parsePlainText(
                            editedLrc,
                            activity.durationMs,
                        )
                    (activity.viewModel as KaraokeVM).lyricLines.postValue(parsed)
                }
            }
        }
    }
}
