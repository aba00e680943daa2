package app.dispatch2

import app.action.ManageActivityAction
import app.billing.BillingListener
import app.billing.BillingManager
import app.chord.transcription.ChordOnnxRunner
import app.feedback.TypedDispatcher
import app.pitch.CurvePoint
import app.pitch.PitchMatchTracker
import app.rencode.RencodeThread
import app.ui.listener.KaraokeCallback
import ai.onnxruntime.OrtException
import ai.onnxruntime.OrtSession
import android.os.Handler
import com.dorvirix.android.donate.components.activity.LimitedSaleActivity
import com.dorvirix.billing.ManageProfessionalActivity
import com.welnedor.chordtranscription.TranscribeErrorCode
import com.welnedor.chordtranscription.TranscribeException
import donate.billing.Product
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.n_2
import kotlin.reflect.KVariance
import p1.B_2
import p1.E_2
import p1.c_2
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ChordPlayVM

/**
 * Picks behaviour by caseId. target and p1 are cast per case, and a mismatched type throws
 * ClassCastException.
 */
class CaseFunction(val target: Any?, val caseId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (caseId) {
            0 -> {
                val db = p1 as w1.a_2
                val fileManager = target as SplitterTaskManager
                // The statement is read twice. The first pass collects ids, loadTracks fills their
                // lists, then the second pass builds results. The finally block closes the
                // statement even when a read throws.
                val statement = db.H("SELECT * FROM SplitterTask ORDER BY id DESC")
                try {
                    // 找到 id 列的索引
                    val idColumnIndex = v1.i_2.f(statement, "id")
                    val stateColumnIndex = v1.i_2.f(statement, "state")
                    val failFlagColumnIndex = v1.i_2.f(statement, "failFlag")
                    val stemTypeColumnIndex = v1.i_2.f(statement, "stemType")
                    val durationColumnIndex = v1.i_2.f(statement, "duration")
                    val createTimeColumnIndex = v1.i_2.f(statement, "createTime")
                    val totalColumnIndex = v1.i_2.f(statement, "total")
                    val progressColumnIndex = v1.i_2.f(statement, "progress")
                    val titleColumnIndex = v1.i_2.f(statement, "title")
                    val sourceColumnIndex = v1.i_2.f(statement, "source")
                    val sourceMD5ColumnIndex = v1.i_2.f(statement, "sourceMD5")
                    val resultColumnIndex = v1.i_2.f(statement, "result")
                    val map = q.g_2<ArrayList<Track>>()

                    while (statement.G()) {
                        // 获取 id 列的值
                        val id: Long? = if (statement.isNull(idColumnIndex)) null else {
                            statement.getLong(idColumnIndex)
                        }
                        if (id != null) {
                            // A negative lookup result inserts an empty list. A repeated id
                            // therefore keeps a single list.
                            val index = map.c(id)
                            if (index < 0) {
                                map.e(id, ArrayList())
                            }
                        }
                    }
                    // Rewinds so the second loop walks the same rows again.
                    statement.reset()
                    // Every non-null id has a list in map by now. The second pass reads those
                    // lists back out.
                    fileManager.loadTracks(db, map)
                    val taskList = ArrayList<TaskWithTracks>()
                    while (statement.G()) {
                        // A row with every column null gives a null task, but it still gets an
                        // entry in taskList.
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
                                state = statement.getLong(stateColumnIndex).toInt()
                                this.failFlag = statement.getLong(failFlagColumnIndex).toInt()
                                this.stemType = statement.getLong(stemTypeColumnIndex).toInt()
                                duration = statement.getLong(durationColumnIndex).toInt()
                                createTime = statement.getLong(createTimeColumnIndex)
                                total = statement.getLong(totalColumnIndex)
                                progress = statement.getLong(progressColumnIndex)
                                // Only the text columns are null-checked here. The numeric columns
                                // above are read directly.
                                title = if (statement.isNull(titleColumnIndex)) null else {
                                    statement.w(
                                        titleColumnIndex
                                    )
                                }
                                source = if (statement.isNull(sourceColumnIndex)) null else {
                                    statement.w(
                                        sourceColumnIndex
                                    )
                                }
                                sourceMD5 = if (statement.isNull(sourceMD5ColumnIndex)) null else {
                                    statement.w(
                                        sourceMD5ColumnIndex
                                    )
                                }
                                result = if (statement.isNull(resultColumnIndex)) null else {
                                    statement.w(
                                        resultColumnIndex
                                    )
                                }
                            }
                        }
                        val id: Long? = if (statement.isNull(idColumnIndex)) null else {
                            statement.getLong(idColumnIndex)
                        }
                        // A null id gets a fresh empty list rather than a map entry.
                        val tracks = if (id != null) {
                            map.b(id)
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
                    statement.close()
                }
            }
            1 -> {
                val pos = p1 as Int
                val temp = target as RencodeThread
                temp.decode(pos)
            }

            2 -> {
                val result = p1 as Boolean;
                LimitedSaleActivity.confirmPurchase(target as LimitedSaleActivity, result)
                Unit
            }
            // Both branches clear skuRequestStarted, so another request can start. A null activity
            // skips the callback but still clears the flag.
            3 -> {
                val skuDetailsList = p1 as List<Product>;
                val billingManager = target as BillingManager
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
                // While seeking, incoming progress is dropped so it does not overwrite the bound
                // progress value.
                if (!(t.target as ChordPlayVM).isSeeking) {
                    (t.target as ChordPlayVM).progress.value = progress
                }
                Unit
            }
            6 -> {
                // Clamps to 0..1, then maps into 0.2..0.9. For example, 0.5 becomes 0.55 and 1.5
                // becomes 0.9.
                val absProgress = (p1 as Float).coerceIn(0f, 1f)
                (target as Function1<Float, Unit>).invoke(absProgress * 0.7f + 0.2f)
                Unit
            }
            7 -> {
                val runner = target as ChordOnnxRunner
                val assetName = p1 as String
                // A missing asset and a failed session creation get distinct TranscribeErrorCodes,
                // and the original exception is kept as the cause.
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
                        setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
                    }
                    runner.environment.createSession(modelBytes, options)
                } catch (e: OrtException) {
                    throw TranscribeException(TranscribeErrorCode.MODEL_INFERENCE_FAILED, "create onnx session failed: $assetName", e)
                }
            }
            8 -> {
                val skuDetails = p1 as MutableList<Product>
                val managePro2Activity = target as ManageProfessionalActivity
                // An empty list does nothing. Only the first product's time is used.
                if (skuDetails.isNotEmpty()) {
                    val time = skuDetails[0].time
                    managePro2Activity.runOnUiThread(ManageActivityAction(time, 11, managePro2Activity))
                }
                null
            }
            9 -> {
                val builder = p1 as l5.a_2
                target as j5.a_2
                builder.b_4 = emptyList()
                Unit
            }
            10 ->{
                val builder = p1 as l5.a_2
                l5.a_2.a(builder, "type", n5.p0_2.b)
                val serializer = target as j5.d_2
                val content = a.a_2.o(
                    "kotlinx.serialization.Polymorphic<" + (serializer.a_4 as kotlin.jvm.internal.d_2).f() + ">",
                    l5.i_2.i,
                    emptyArray()
                )
                l5.a_2.a(builder, "value", content)
                builder.b_4 = serializer.b
                Unit
            }
            11 ->{
                val kTypeProjection = p1 as R4.x_2
                target as n_2
                val stringBuilder = StringBuilder()
                val kVariance = kTypeProjection.a
                // A null variance is the star projection, so no type is printed.
                if (kVariance == null) {
                    stringBuilder.append("*")
                } else {
                    val ktype = kTypeProjection.type as? n_2
                    // Falls back to the type's own string when it is not an n_2.
                    val typeString = ktype?.d(true) ?: "${kTypeProjection.type}"
                    when (kVariance) {
                        // Invariant projections get no prefix.
                        KVariance.INVARIANT -> {}
                        KVariance.IN -> stringBuilder.append("in ")
                        KVariance.OUT -> stringBuilder.append("out ")
                    }
                    stringBuilder.append(typeString)
                }
                stringBuilder.toString()
            }
            12 -> {
                val index = p1 as Int
                val descriptor = target as l5.h_2
                // index must be within both f and g. The result reads as "name: text".
                descriptor.f[index] + ": " + descriptor.g[index].a()
            }

            13 -> {
                val builder = p1 as l5.a_2
                builder.b_4 = (target as n5.y_2).b_4 as List<Annotation>
                Unit
            }
            14 -> {
                val index = p1 as Int
                val descriptor = target as n5.d0_2
                // index must be a valid position in e.
                descriptor.e[index] + ": " + descriptor.h(index).a()
            }

            15 ->{
                val builder = p1 as l5.a_2
                val serializer = target as n5.q0_2
                l5.a_2.a(builder, "first", serializer.a_4.descriptor)
                l5.a_2.a(builder, "second", serializer.b_4.descriptor)
                l5.a_2.a(builder, "third", serializer.c.descriptor)
                Unit
            }
            // Inclusive comparison: a value equal to threshold counts as a match.
            16 -> (p1 as CurvePoint).value >= (target as PitchMatchTracker).threshold
            17 -> {
                (target as Handler).post(p1 as Runnable)
                Unit
            }
            18 -> {
                (target as B_2).g = p1 as x1.a_2
                Unit
            }
            19 -> (target as E_2).f(p1 as c_2)
            20 -> {
                val element = p1 as o5.l_2
                val writer = target as p5.t_2
                // The last element of a_4 is passed as the first argument and must be a String.
                writer.N(writer.a_4.last() as String, element)
                Unit
            }
            21 -> {
                (target as Ref.ObjectRef<o5.l_2>).element = p1 as o5.l_2
                Unit
            }

            else ->{
                // This is an identity check, so a collection containing itself prints a
                // placeholder instead of recursing.
                if (p1 === (target as u4.a_2<*>)) "(this Collection)"
                else "$p1"
            }
        }
    }

}
