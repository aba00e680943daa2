/*
 * Dispatches one of several small callbacks by caseId, treating target and the single argument as
 * specific types and casting both, so a mismatched value can throw at the cast. The cases cover
 * loading splitter tasks with their tracks from SQLite, passing billing and purchase results to
 * activities, relaying progress and text callbacks, creating an ONNX session from an asset,
 * testing a pitch point against a threshold, and posting a Runnable on a Handler.
 */
package app.dispatch2

import app.actions.ManageActivityAction
import app.billing.BillingListener
import app.billing.BillingManager
import app.chord.transcription.ChordOnnxRunner
import app.feedback.TypedDispatcher
import pitch.CurvePoint
import pitch.PitchMatchTracker
import app.ui.listener.KaraokeCallback
import ai.onnxruntime.OrtException
import ai.onnxruntime.OrtSession
import android.os.Handler
import com.dorvirix.android.donate.components.activity.LimitedSaleActivity
import com.dorvirix.billing.ManageProfessionalActivity
import com.welnedor.chordtranscription.TranscribeErrorCode
import com.welnedor.chordtranscription.TranscribeException
import donate.billing.Product
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ChordPlayVM

/**
 * Holds a target and a case number fixed at construction, so each instance serves one branch of
 * invoke; ids with no branch, such as 1 or 9 through 15, throw IllegalArgumentException.
 */
class CaseFunction(val target: Any?, val caseId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (caseId) {
            0 -> {
                val db = p1 as db.SqliteDatabase
                val fileManager = target as SplitterTaskManager
                // Rows come back newest id first, and the same statement is stepped twice, so
                // taskList keeps that descending order.
                val statement = db.prepare("SELECT * FROM SplitterTask ORDER BY id DESC")
                try {
                    // 找到 id 列的索引
                    val idColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "id")
                    val stateColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "state")
                    val failFlagColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "failFlag")
                    val stemTypeColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "stemType")
                    val durationColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "duration")
                    val createTimeColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "createTime")
                    val totalColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "total")
                    val progressColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "progress")
                    val titleColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "title")
                    val sourceColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "source")
                    val sourceMD5ColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "sourceMD5")
                    val resultColumnIndex = util.CursorUtil.getColumnIndexOrThrow(statement, "result")
                    val map = sparse.LongSparseMap()

                    // The first pass only collects distinct non-null ids and gives each an empty
                    // track list; the indexOfKey check keeps a repeated id from replacing a list
                    // already in the map.
                    while (statement.step()) {
                        // 获取 id 列的值
                        val id: Long? = if (statement.isNull(idColumnIndex)) null else {
                            statement.getLong(idColumnIndex)
                        }
                        if (id != null) {
                            val index = map.indexOfKey(id)
                            if (index < 0) {
                                map.put(id, ArrayList<TaskTrack>())
                            }
                        }
                    }
                    // Rewinds the statement for the second pass; loadTracks receives db and the
                    // id-keyed map between the passes, so the lists read below are whatever that
                    // call left in them.
                    statement.reset()
                    fileManager.loadTracks(db, map)
                    val taskList = ArrayList<TaskWithTracks>()
                    while (statement.step()) {
                        // A row counts as no task only when all twelve columns are null; otherwise
                        // every column is read, and each text column becomes null when its column
                        // is null.
                        val task = if (statement.isNull(idColumnIndex) && statement.isNull(stateColumnIndex) && statement.isNull(failFlagColumnIndex) && statement.isNull(stemTypeColumnIndex) && statement.isNull(
                                durationColumnIndex
                            ) && statement.isNull(createTimeColumnIndex) && statement.isNull(totalColumnIndex
                                    ) && statement.isNull(progressColumnIndex) && statement.isNull(titleColumnIndex) && statement.isNull(
                                sourceColumnIndex
                            ) && statement.isNull(sourceMD5ColumnIndex) && statement.isNull(resultColumnIndex)
                        ) {
                            null
                        } else {
                            SplitterTask().apply {
                                this.id = statement.getLong(idColumnIndex)
                                // Integer columns are read as Long and narrowed with toInt, which
                                // keeps only the low 32 bits; for example, 4294967297 becomes 1.
                                state = statement.getLong(stateColumnIndex).toInt()
                                this.failFlag = statement.getLong(failFlagColumnIndex).toInt()
                                this.stemType = statement.getLong(stemTypeColumnIndex).toInt()
                                duration = statement.getLong(durationColumnIndex).toInt()
                                createTime = statement.getLong(createTimeColumnIndex)
                                total = statement.getLong(totalColumnIndex)
                                progress = statement.getLong(progressColumnIndex)
                                title = if (statement.isNull(titleColumnIndex)) null else {
                                    statement.getText(
                                        titleColumnIndex
                                    )
                                }
                                source = if (statement.isNull(sourceColumnIndex)) null else {
                                    statement.getText(
                                        sourceColumnIndex
                                    )
                                }
                                sourceMD5 = if (statement.isNull(sourceMD5ColumnIndex)) null else {
                                    statement.getText(
                                        sourceMD5ColumnIndex
                                    )
                                }
                                result = if (statement.isNull(resultColumnIndex)) null else {
                                    statement.getText(
                                        resultColumnIndex
                                    )
                                }
                            }
                        }
                        val id: Long? = if (statement.isNull(idColumnIndex)) null else {
                            statement.getLong(idColumnIndex)
                        }
                        // A row with a null id gets a fresh empty list instead of a map lookup,
                        // while a non-null id gets the list created for it in the first pass.
                        val tracks = if (id != null) {
                            map.get(id) as ArrayList<TaskTrack>?
                        } else {
                            ArrayList()
                        }
                        val taskWithTracks = TaskWithTracks().apply {
                            this.task = task
                            this.tracks = tracks
                        }
                        taskList.add(taskWithTracks)
                    }
                    taskList
                } finally {
                    // Closes the statement both on normal return and on any exception from reading
                    // rows or from loadTracks.
                    statement.close()
                }
            }
            2 -> {
                val result = p1 as Boolean;
                // Hands the purchase outcome to the activity's static confirmPurchase and returns
                // Unit.
                LimitedSaleActivity.confirmPurchase(target as LimitedSaleActivity, result)
                Unit
            }
            3 -> {
                val skuDetailsList = p1 as List<Product>;
                val billingManager = target as BillingManager
                // An empty product list goes to the activity as a failure and a non-empty one as a
                // success; the activity is cast to BillingListener and skipped when null, and both
                // branches clear skuRequestStarted afterward.
                if (skuDetailsList.isEmpty()) {
                    billingManager.activity?.let {
                        (it as BillingListener).onFailure()
                    }
                    billingManager.skuRequestStarted.set(false)
                } else {
                    billingManager.activity?.let {
                        (it as BillingListener).onSuccess(skuDetailsList);
                    }
                    billingManager.skuRequestStarted.set(false);
                }
                Unit
            }
            4 -> {
                (target as KaraokeCallback).invoke(p1 as String)
                null
            }
            5 -> {
                val t = target as TypedDispatcher
                val progress = p1 as Float;
                // Progress reports are dropped while the view model is seeking, so only positions
                // reported outside a seek reach progress.
                if (!(t.target as ChordPlayVM).isSeeking) {
                    (t.target as ChordPlayVM).progress.postValue(progress)
                }
                Unit
            }
            6 -> {
                // Clamps to 0..1 and then rescales into 0.2..0.9 before passing the value on: 0.5
                // becomes 0.55, -1 gives 0.2 and 2 gives 0.9.
                val absProgress = (p1 as Float).coerceIn(0f, 1f)
                (target as Function1<Float, Unit>).invoke(absProgress * 0.7f + 0.2f)
                Unit
            }
            7 -> {
                val runner = target as ChordOnnxRunner
                val assetName = p1 as String
                // Any failure opening or reading the asset is rethrown as MODEL_NOT_FOUND,
                // carrying the asset name and the original cause.
                val modelBytes = try {
                    runner.context.assets.open(assetName).use {
                        it.readBytes()
                    }
                } catch (e: Exception) {
                    throw TranscribeException(TranscribeErrorCode.MODEL_NOT_FOUND, "model asset missing: $assetName", e)
                }

                try {
                    val options = OrtSession.SessionOptions().apply {
                        setIntraOpNumThreads(2) // 开 2 条线程做 op 内并行
                        // Uses two intra-op threads and full graph optimization; use closes the
                        // options once createSession returns or throws, and the new session is the
                        // result of this case.
                        setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
                    }
                    options.use { runner.environment.createSession(modelBytes, it) }
                } catch (e: OrtException) {
                    // Only OrtException is mapped to MODEL_INFERENCE_FAILED; other exceptions
                    // propagate unchanged.
                    throw TranscribeException(TranscribeErrorCode.MODEL_INFERENCE_FAILED, "create onnx session failed: $assetName", e)
                }
            }
            8 -> {
                val skuDetails = p1 as MutableList<Product>
                val managePro2Activity = target as ManageProfessionalActivity
                if (skuDetails.isNotEmpty()) {
                    // Only the first product's time is used, and an empty list posts nothing; the
                    // action runs on the activity's UI thread with the fixed code 11.
                    val time = skuDetails[0].time
                    managePro2Activity.runOnUiThread(ManageActivityAction(time, 11, managePro2Activity))
                }
                null
            }
            // True when confidence reaches the tracker's threshold, inclusively: 0.6 against 0.6
            // gives true and 0.59 gives false.
            16 -> (p1 as CurvePoint).confidence >= (target as PitchMatchTracker).threshold
            17 -> {
                (target as Handler).post(p1 as Runnable)
                Unit
            }
            else -> throw IllegalArgumentException("CaseFunction has no case $caseId")
        }
    }

}
