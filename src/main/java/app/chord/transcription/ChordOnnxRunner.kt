/*
 * Runs chord recognition on a list of CQT feature frames with ONNX Runtime sessions loaded from
 * app assets. It returns either one normalized row per frame or six per-head probability tables,
 * plus a string metadata map that records what happened. infer() loads or reuses a cached session
 * and adds calibration details from a JSON file beside the model. It then sends the frames through
 * runChunk() either in one pass or in overlapping windows. Long inputs can checkpoint each
 * finished window through a FrameCacheFile and resume from a valid checkpoint on a later call.
 * Most failures become a result with null outputs and a status in metadata["onnx"], unless
 * decodeConfig.requireModel is set, in which case they throw TranscribeException.
 */
package app.chord.transcription

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtException
import ai.onnxruntime.OrtSession
import android.content.Context
import com.welnedor.chordtranscription.TranscribeErrorCode
import com.welnedor.chordtranscription.TranscribeException
import java.io.IOException
import java.nio.FloatBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import org.json.JSONObject
import pipeline.ChannelPipeline

/**
 * Holds one ONNX Runtime environment plus two ConcurrentHashMap caches keyed by model asset path:
 * one for sessions and one for calibration metadata. closeSessions() empties only the session
 * cache.
 */
internal class ChordOnnxRunner(
    val context: Context
) {
    val environment: OrtEnvironment = OrtEnvironment.getEnvironment()
    /**
     * Filled by getSession() and emptied by closeSessions(), which also runs after an
     * out-of-memory error.
     */
    private val sessions = ConcurrentHashMap<String, OrtSession>()
    // 校准元数据不随会话常驻，按资产名缓存
    private val metaCache = ConcurrentHashMap<String, Map<String, String>>()

    /**
     * Copies this asset's calibration entries into meta. The JSON is read again only when two
     * calls race on an uncached asset; putIfAbsent then keeps the first stored map and both calls
     * use it. An empty map from a missing or broken file is cached too, so that file is not
     * reread.
     */
    private fun addCalibrationMeta(modelAsset: String, meta: MutableMap<String, String>) {
        val cached = metaCache[modelAsset] ?: readCalibrationMeta(modelAsset).let {
            metaCache.putIfAbsent(modelAsset, it) ?: it
        }
        cached.forEach { (k, v) -> meta[k] = v }
    }

    private fun readCalibrationMeta(modelAsset: String): Map<String, String> {
        // Only names ending in .onnx have a companion file, so models/chord.onnx maps to
        // models/chord_meta.json. Any other name gives an empty string and so no calibration
        // entries.
        val metaAsset = modelAsset.let { if (it.endsWith(".onnx")) it.removeSuffix(".onnx") + "_meta.json" else "" }
        if (metaAsset.isEmpty()) return emptyMap()
        // A failure to open or parse the file yields an empty map instead of an error, and each
        // missing JSON key is recorded as unknown.
        return runCatching {
            context.assets.open(metaAsset).bufferedReader().use { it.readText() }.let { raw ->
                JSONObject(raw).let { obj ->
                    mapOf(
                        "modelCalibrationVersion" to obj.optString("calibrationVersion", "unknown"),
                        "modelCalibrationHash" to obj.optString("calibrationHash", "unknown"),
                        "modelCalibrationFoldWeights" to obj.optString("foldWeights", "unknown"),
                        "modelCalibrationTemperatures" to obj.optString("headTemperatures", "unknown"),
                    )
                }
            }
        }.getOrElse { emptyMap() }
    }

    /**
     * Entry point. metadata["onnx"] ends as skip_empty_feature, model_missing_fallback,
     * input_name_missing_fallback, inference_failed_fallback, oom or ok, and logits or
     * headProbabilities are filled only with ok. Cancellation raised while chunking is rethrown
     * and never turned into a fallback.
     */
    fun infer(
        request: TranscribeRequest,
        cqtFrames: List<FloatArray>,
        classCount: Int,
        shouldCancel: () -> Boolean,
        frameCache: FrameCacheFile?,
        onProgress: (Float) -> Unit
    ): ChordInferenceResult {
        val meta = mutableMapOf<String, String>()
        // Empty input returns before any session is loaded, so it does not fail even when
        // requireModel is set.
        if (cqtFrames.isEmpty()) {
            meta["onnx"] = "skip_empty_feature"
            return ChordInferenceResult(logits = null, headProbabilities = null, metadata = meta)
        }

        val inference = request.decodeConfig
        return try {
            // Session load errors arrive as TranscribeException. They propagate only when the
            // model is required; otherwise the caller gets null outputs.
            val runner = try {
                getSession(request.modelAssetPath, meta)
            } catch (e: TranscribeException) {
                if (inference.requireModel) throw e
                meta["onnx"] = "model_missing_fallback"
                return ChordInferenceResult(logits = null, headProbabilities = null, metadata = meta)
            }
            // Calibration details are added only after a session exists, so results for a missing
            // model carry no calibration keys.
            addCalibrationMeta(request.modelAssetPath, meta)
            // Only the model's first declared input is fed, and the frames go in under that name.
            val inputName = runner.inputNames.firstOrNull()
            if (inputName.isNullOrEmpty()) {
                if (inference.requireModel) {
                    throw TranscribeException(
                        errorCode = TranscribeErrorCode.MODEL_INFERENCE_FAILED,
                        message = "onnx input name missing"
                    )
                }
                meta["onnx"] = "input_name_missing_fallback"
                return ChordInferenceResult(logits = null, headProbabilities = null, metadata = meta)
            }

            // Negative settings count as zero. Chunking needs a positive chunk size and more
            // frames than one chunk holds: with chunkFrames 500, a 500-frame input runs in one
            // pass and a 501-frame input is chunked.
            val chunkFrames = inference.chunkFrames.coerceAtLeast(0)
            val overlapFrames = inference.chunkOverlapFrames.coerceAtLeast(0)
            val chunked = chunkFrames > 0 && cqtFrames.size > chunkFrames

            // runCatching catches Throwable, so an OutOfMemoryError raised during inference lands
            // in this handler rather than in the outer catch.
            val result = runCatching {
                if (chunked) {
                    inferChunked(
                        runner = runner, inputName = inputName, cqtFrames = cqtFrames,
                        classCount = classCount, chunkFrames = chunkFrames,
                        overlapFrames = overlapFrames, meta = meta,
                        shouldCancel = shouldCancel, frameCache = frameCache,
                        onProgress = onProgress
                    )
                } else {
                    inferSingle(
                        runner = runner, inputName = inputName, cqtFrames = cqtFrames,
                        classCount = classCount, meta = meta,
                        onProgress = onProgress
                    )
                }
            }.getOrElse { e ->
                if (e is CancellationException) throw e
                // An out-of-memory error closes every cached session so the next call reloads the
                // model; it is then reported like any other failure.
                if (e is OutOfMemoryError) runCatching { closeSessions() }
                // The error class and a one-line message are stored for the fallback result.
                meta["onnxLastError"] = e.javaClass.simpleName
                meta["onnxLastErrorMessage"] = e.message.truncateMessage()
                if (inference.requireModel) {
                    throw TranscribeException(
                        errorCode = TranscribeErrorCode.MODEL_INFERENCE_FAILED,
                        message = "onnx inference failed",
                        cause = e
                    )
                }
                meta["onnx"] = "inference_failed_fallback"
                return ChordInferenceResult(logits = null, headProbabilities = null, metadata = meta)
            }
            meta["onnx"] = "ok"
            result
        } catch (cause: OutOfMemoryError) {
            runCatching { closeSessions() }
            meta["onnx"] = "oom"
            if (inference.requireModel) {
                throw TranscribeException(
                    errorCode = TranscribeErrorCode.MODEL_INFERENCE_FAILED,
                    message = "onnx out of memory",
                    cause = cause
                )
            }
            return ChordInferenceResult(logits = null, headProbabilities = null, metadata = meta)
        }
    }

    /**
     * Runs the model once over all frames, and progress jumps straight to 1 when it returns. Used
     * when chunking is off or the input fits in one chunk.
     */
    private fun inferSingle(
        runner: OrtSession,
        inputName: String,
        cqtFrames: List<FloatArray>,
        classCount: Int,
        meta: MutableMap<String, String>,
        onProgress: (Float) -> Unit
    ): ChordInferenceResult {
        val output = runChunk(
            runner = runner,
            inputName = inputName,
            chunk = cqtFrames,
            classCount = classCount
        )
        meta["onnxInputShape"] = output.inputShape
        meta["onnxOutputMode"] = output.outputMode
        meta["onnxFrameCount"] = cqtFrames.size.toString()
        meta["onnxChunked"] = "false"
        onProgress(1f)
        return ChordInferenceResult(
            logits = output.logits,
            headProbabilities = output.headProbabilities,
            metadata = meta
        )
    }

    /**
     * Runs the model over overlapping windows and keeps only the central strip of each window's
     * output, so a frame's values come from a window that also saw up to overlap frames of context
     * on each side. Strips are merged in order, each input frame once, and every strip is also
     * appended to the frame cache when one is given.
     */
    @Throws(IOException::class)
    private fun inferChunked(
        runner: OrtSession,
        inputName: String,
        cqtFrames: List<FloatArray>,
        classCount: Int,
        chunkFrames: Int,
        overlapFrames: Int,
        meta: MutableMap<String, String>,
        shouldCancel: () -> Boolean,
        frameCache: FrameCacheFile?,
        onProgress: (Float) -> Unit
    ): ChordInferenceResult {
        val totalFrames = cqtFrames.size
        // Overlap is capped at half the chunk. With chunkFrames 100, overlap 10 gives stride 80.
        // Overlap 70 is cut to 50, which would give stride 0, so stride is raised to 1.
        val overlap = overlapFrames.coerceIn(0, (chunkFrames / 2).coerceAtLeast(0))
        val stride = (chunkFrames - 2 * overlap).coerceAtLeast(1)

        // The checkpoint lookup holds the store's lock while reading and while deleting a bad
        // checkpoint. Both the checkpoint and its journal must exist, and any exception from
        // readFrames counts as corruption.
        val snapshot = frameCache?.let { cache ->
            val store = cache.cache
            synchronized(store.lock) {
                val ckpt = store.ckptFile(cache.fileName)
                val journal = store.metaFile(cache.fileName)
                if (ckpt.isFile && journal.isFile) {
                    val loaded = runCatching { cache.readFrames(ckpt, journal, totalFrames) }.getOrNull()
                    if (loaded == null) {
                        // 校验失败即作废：不加载、不续跑、立刻删除损坏文件
                        store.removeFiles(cache.fileName)
                    }
                    loaded
                } else {
                    null
                }
            }
        }

        var chunkIndex = 0
        var start = 0
        var resumed = false
        var headMerger: ChannelPipeline? = null
        var logits: ArrayList<FloatArray>? = null
        var firstShape = ""
        var firstMode = ""
        // A checkpoint is used only when it has frames and its revision and shape match what this
        // run would write; otherwise the run starts at frame 0.
        if (snapshot != null && snapshot.frames.isNotEmpty()) {
            // 修订号 1 保存六个头拼接后的概率，0 保存单一 logits
            val compatible = when (snapshot.revision) {
                1 -> snapshot.shape.contentEquals(FeatureLayout.featureShape)
                0 -> snapshot.shape.size == 1 && snapshot.shape[0] == classCount
                else -> false
            }
            if (compatible) {
                // Each saved row is the six head rows laid end to end. It is split back in head
                // order using the widths in snapshot.shape and fed to a fresh merger as frames 0
                // until the saved count.
                if (snapshot.revision == 1) {
                    val cp = ChannelPipeline(4); val v = snapshot.frames
                    val t = ArrayList<FloatArray>(v.size); val b = ArrayList<FloatArray>(v.size)
                    val s = ArrayList<FloatArray>(v.size); val nn = ArrayList<FloatArray>(v.size)
                    val e = ArrayList<FloatArray>(v.size); val tt = ArrayList<FloatArray>(v.size)
                    for (frame in v) {
                        var off = 0; var i = 0
                        for (dst in arrayOf(t, b, s, nn, e, tt)) {
                            val w = snapshot.shape[i]; dst += frame.copyOfRange(off, off + w); off += w; i++
                        }
                    }
                    cp.addHeads(ChordHeadProbabilities(t, b, s, nn, e, tt), 0, v.size)
                    headMerger = cp
                } else {
                    // Saved logit rows become the start of the merged list, which is sized for the
                    // whole input.
                    val merged = ArrayList<FloatArray>(totalFrames); merged.addAll(snapshot.frames)
                    logits = merged
                }
                // Work restarts at the first unsaved frame. chunkIndex becomes 1 so the loop does
                // not call create() again, which leaves the existing checkpoint in use. Resuming
                // at 300 of 1000 frames reports progress 0.3.
                start = snapshot.frames.size
                onProgress((start.toFloat() / totalFrames.toFloat()).coerceIn(0f, 1f))
                chunkIndex = 1
                resumed = true
            }
        }

        while (start < totalFrames) {
            // Cancellation is checked before each window, so it takes effect between model runs
            // rather than during one.
            if (shouldCancel()) {
                throw CancellationException("chord inference cancelled")
            }
            // Trace with stride 80, overlap 10 and 1000 frames. The first pass has no left
            // context, so it feeds frames 0 until 90 and keeps strip 0 until 80. The second pass
            // has start 80 and end 160, feeds frames 70 until 170, and keeps stripStart 10 until
            // stripEnd 90, which are the rows for frames 80 until 160.
            val end = min(totalFrames, start + stride)
            val sliceStart = (start - overlap).coerceAtLeast(0)
            val sliceEnd = min(totalFrames, end + overlap)
            val chunk = cqtFrames.subList(sliceStart, sliceEnd)
            val output = runChunk(
                runner = runner,
                inputName = inputName,
                chunk = chunk,
                classCount = classCount
            )
            // The first window fixes the output mode and starts a new checkpoint with a matching
            // revision: 1 with the combined head layout when six heads came back, and 0 with the
            // single width classCount otherwise.
            if (chunkIndex == 0) {
                firstShape = output.inputShape
                firstMode = output.outputMode
                if (output.headProbabilities != null) {
                    headMerger = ChannelPipeline(4)
                    frameCache?.create(
                        1,
                        totalFrames,
                        FeatureLayout.featureShape
                    )
                } else {
                    logits = ArrayList(totalFrames)
                    frameCache?.create(
                        0,
                        totalFrames,
                        intArrayOf(classCount)
                    )
                }
            } else if (resumed) {
                // 续跑的输出模式与断点不一致时从头重跑
                if ((output.headProbabilities != null) != (headMerger != null)) {
                    // If a resumed run's model now answers in the other mode, the loaded state is
                    // dropped and the loop starts again at frame 0 with chunkIndex 0, so the first
                    // window recreates the checkpoint in the new mode.
                    chunkIndex = 0
                    logits = null
                    start = 0
                    resumed = false
                    headMerger = null
                    continue
                }
            }
            val stripStart = start - sliceStart
            val stripEnd = end - start + stripStart
            val headProbabilities = output.headProbabilities
            if (headProbabilities != null) {
                // After the first window, a change of output mode is an error that infer() turns
                // into a fallback or MODEL_INFERENCE_FAILED.
                val merger = headMerger ?: throw IllegalStateException("mixed onnx outputs in chunked inference")
                merger.addHeads(headProbabilities, stripStart, stripEnd)
                if (frameCache != null) {
                    // Each cached frame packs that frame's six head rows back to back, in the
                    // order the resume code splits them, and writeRow stops at
                    // FeatureLayout.featureSize.
                    val cached = ArrayList<FloatArray>(stripEnd - stripStart)
                    for (index in stripStart until stripEnd) {
                        val frame = FloatArray(FeatureLayout.featureSize)
                        var off = writeRow(frame, 0, headProbabilities.triad[index])
                        off = writeRow(frame, off, headProbabilities.bass[index])
                        off = writeRow(frame, off, headProbabilities.seventh[index])
                        off = writeRow(frame, off, headProbabilities.ninth[index])
                        off = writeRow(frame, off, headProbabilities.eleventh[index])
                        writeRow(frame, off, headProbabilities.thirteenth[index])
                        cached.add(frame)
                    }
                    frameCache.appendFrames(end, cached)
                }
            } else {
                val merged = logits ?: throw IllegalStateException("mixed onnx outputs in chunked inference")
                // runChunk already resampled the logits to one row per window frame, so every
                // strip index falls inside rows.
                val rows = output.logits ?: emptyList()
                val cached = ArrayList<FloatArray>(stripEnd - stripStart)
                for (index in stripStart until stripEnd) {
                    merged.add(rows[index])
                    cached.add(rows[index])
                }
                frameCache?.appendFrames(end, cached)
            }
            // chunkIndex counts the windows run in this call, plus one when resuming from a
            // checkpoint, and is reported as onnxChunkCount.
            chunkIndex++
            onProgress((end.toFloat() / totalFrames.toFloat()).coerceIn(0f, 1f))
            start = end
        }

        meta["onnxChunked"] = "true"
        meta["onnxChunkCount"] = chunkIndex.toString()
        meta["onnxChunkFrames"] = chunkFrames.toString()
        meta["onnxChunkOverlapFrames"] = overlap.toString()
        meta["onnxInputShape"] = firstShape
        meta["onnxOutputMode"] = firstMode
        meta["onnxFrameCount"] = totalFrames.toString()
        meta["onnxResumed"] = resumed.toString()
        // A merger means head mode, and its six accumulated tables form the result. Otherwise the
        // merged logits are returned.
        val merger = headMerger
        return if (merger != null) {
            ChordInferenceResult(
                logits = null,
                headProbabilities = ChordHeadProbabilities(
                    merger.triads, merger.bass, merger.sevenths,
                    merger.ninths, merger.elevenths, merger.thirteenths
                ),
                metadata = meta
            )
        } else {
            ChordInferenceResult(
                logits = logits ?: emptyList(),
                headProbabilities = null,
                metadata = meta
            )
        }
    }

    private fun getSession(modelAsset: String, meta: MutableMap<String, String>): OrtSession {
        // Each asset is loaded once. If loading throws, no entry is stored, so the next call tries
        // again.
        // A model asset that can't be read is MODEL_NOT_FOUND, and one the runtime can't load is
        // MODEL_INFERENCE_FAILED; infer() answers both with its fallback.
        val runner = try { sessions.computeIfAbsent(modelAsset) {
            // The whole asset is read into memory and handed to createSession as bytes. The
            // session options are closed as soon as the session exists.
            context.assets.open(modelAsset).use { stream ->
                OrtSession.SessionOptions().use { options ->
                    environment.createSession(stream.readBytes(), options)
                }
            }
        } } catch (e: IOException) { throw TranscribeException(TranscribeErrorCode.MODEL_NOT_FOUND, "model asset missing: $modelAsset", e) }
        catch (e: OrtException) { throw TranscribeException(TranscribeErrorCode.MODEL_INFERENCE_FAILED, "model asset unusable: $modelAsset", e) }
        // The asset name is recorded only after a session has been obtained.
        meta["onnxModelAsset"] = modelAsset
        return runner
    }

    /**
     * Copies the values before clearing, so later getSession() calls load fresh sessions while the
     * old ones are closed. Errors from close() are ignored.
     */
    fun closeSessions() {
        val captured = ArrayList(sessions.values)
        sessions.clear()
        for (runner in captured) runCatching { runner.close() }
    }


    /**
     * Packs the window row by row into one flat buffer of frames times bins, taking bins from the
     * first row's length. It tries shape [1, frames, bins] first and then [frames, bins], and the
     * first shape that runs and gives usable output wins. Any exception for a shape, including
     * empty output, is recorded before the next shape is tried. If both fail, one
     * IllegalStateException lists each shape's error.
     */
    @Throws(IOException::class)
    private fun runChunk(
        runner: OrtSession,
        inputName: String,
        chunk: List<FloatArray>,
        classCount: Int
    ): RawModelOutput {
        if (chunk.isEmpty()) throw IllegalArgumentException("empty cqt chunk")
        val bins = chunk.first().size
        val total = chunk.size * bins
        // 每次调用单独分配打包缓冲
        val packed = FloatArray(total)
        var off = 0
        for (row in chunk) {
            for (i in 0 until bins) packed[off++] = row[i]
        }
        val shapeCandidates = listOf(
            longArrayOf(1L, chunk.size.toLong(), bins.toLong()),
            longArrayOf(chunk.size.toLong(), bins.toLong())
        )
        val errors = ArrayList<String>(shapeCandidates.size)
        for (shape in shapeCandidates) {
            try {
                // use closes the tensor and the run result when the block exits, including through
                // the return statements inside it.
                OnnxTensor.createTensor(environment, FloatBuffer.wrap(packed, 0, total), shape).use { tensor ->
                    runner.run(mapOf(inputName to tensor)).use { result ->
                        val headProbabilities = parseHeads(result, chunk.size)
                        // Six usable head outputs take priority; otherwise output 0 is read as
                        // single logits.
                        if (headProbabilities != null) {
                            return RawModelOutput(
                                logits = null,
                                headProbabilities = headProbabilities,
                                inputShape = shape.joinToString(),
                                outputMode = "heads6"
                            )
                        }
                        val raw = result.get(0)?.value
                            ?: throw IllegalStateException("onnx output[0] is null")
                        val token = toFloatRows(raw)
                        if (token.isEmpty()) throw IllegalStateException("onnx logits output is empty")
                        // Logits are resampled to the window's frame count, cut or zero-padded to
                        // classCount columns, and turned into probabilities by softmax.
                        val normalized = normalizeFrames(
                            useSoftmax = true,
                            count = chunk.size,
                            width = classCount,
                            rows = token
                        )
                        return RawModelOutput(
                            logits = normalized,
                            headProbabilities = null,
                            inputShape = shape.joinToString(),
                            outputMode = "single_logits"
                        )
                    }
                }
            } catch (e: Exception) {
                errors += "${shape.joinToString()}:${e.javaClass.simpleName}:${e.message.truncateMessage()}"
            }
        }
        throw IllegalStateException("all input shapes failed: ${errors.joinToString(" | ")}")
    }

    /**
     * Needs outputs at indexes 0 to 5; a missing, null or unreadable one returns null, which makes
     * runChunk fall back to single logits. Each head is normalized without softmax to the fixed
     * width given here. Null is also returned when any head ends up empty.
     */
    private fun parseHeads(result: OrtSession.Result, frameCount: Int): ChordHeadProbabilities? {
        val raw = (0..5).map { index ->
            (try {
                result.get(index)?.value
            } catch (e: Exception) {
                null
            }) ?: return@parseHeads null
        }
        val triad = normalizeFrames(false, frameCount, 73, toFloatRows(raw[0]))
        val bass = normalizeFrames(false, frameCount, 13, toFloatRows(raw[1]))
        val seventh = normalizeFrames(false, frameCount, 4, toFloatRows(raw[2]))
        val ninth = normalizeFrames(false, frameCount, 4, toFloatRows(raw[3]))
        val eleventh = normalizeFrames(false, frameCount, 3, toFloatRows(raw[4]))
        val thirteenth = normalizeFrames(false, frameCount, 3, toFloatRows(raw[5]))
        if (
            triad.isNotEmpty() && bass.isNotEmpty() && seventh.isNotEmpty() &&
            ninth.isNotEmpty() && eleventh.isNotEmpty() && thirteenth.isNotEmpty()
        ) {
            return ChordHeadProbabilities(triad, bass, seventh, ninth, eleventh, thirteenth)
        }
        return null
    }

    private companion object {
        /**
         * Returns exactly count rows of width columns, or an empty list when rows is empty or
         * count or width is not positive. When the row count differs, rows are picked by nearest
         * lower index: stretching 50 rows to 100 maps index 1 to row 0 and index 99 to row 49.
         * Each row is truncated or zero-padded to width.
         */
        fun normalizeFrames(useSoftmax: Boolean, count: Int, width: Int, rows: List<FloatArray>): List<FloatArray> {
            if (rows.isEmpty() || count <= 0 || width <= 0) return emptyList()
            val aligned = if (rows.size == count) {
                rows
            } else {
                List(count) { index ->
                    val src = ((index.toFloat() / count.toFloat()) * rows.size.toFloat()).toInt()
                    rows[src.coerceIn(0, rows.lastIndex)]
                }
            }
            return aligned.map { row ->
                val base = FloatArray(width)
                row.copyInto(base, 0, 0, min(row.size, width))
                if (useSoftmax) {
                    // Softmax subtracts the row maximum before exp so large logits cannot
                    // overflow; three equal logits give 1/3 each.
                    var maxValue = Float.NEGATIVE_INFINITY
                    for (i in base.indices) if (base[i] > maxValue) maxValue = base[i]
                    var sum = 0.0
                    for (i in base.indices) {
                        val e = kotlin.math.exp((base[i] - maxValue).toDouble())
                        base[i] = e.toFloat()
                        sum += e
                    }
                    val denom = maxOf(sum.toFloat(), 1e-8f)
                    for (i in base.indices) base[i] /= denom
                } else {
                    // Without softmax, the row is divided by its sum and each value is floored at
                    // 1e-8. The row [2, 6] becomes [0.25, 0.75], and an all-zero row becomes 1e-8
                    // in every column.
                    var sum = 0f
                    for (i in base.indices) sum += base[i]
                    val denom = maxOf(sum, 1e-8f)
                    for (i in base.indices) base[i] = maxOf(base[i] / denom, 1e-8f)
                }
                base
            }
        }

        // 把 row 写到 target 的 offset 处（超出部分截断），返回下一个写入位置
        fun writeRow(target: FloatArray, offset: Int, row: FloatArray): Int {
            // With a target of size 10 and offset 8, a 5-value row copies 2 values and returns 10,
            // so any later row writes nothing.
            val count = min(row.size, target.size - offset)
            System.arraycopy(row, 0, target, offset, count)
            return offset + count
        }

        /**
         * An array of arrays is flattened into rows and a bare FloatArray becomes one row. Any
         * other value gives no rows, which callers treat as empty output.
         */
        fun toFloatRows(raw: Any?): List<FloatArray> {
            return when (raw) {
                is Array<*> -> collectFloatRows(raw)
                is FloatArray -> listOf(raw)
                else -> emptyList()
            }
        }

        /**
         * For a [batch][frames][classes] array only the first batch's rows are returned, and a
         * [frames][classes] array returns its own rows. Deeper nesting recurses into each element,
         * and entries of other types are dropped.
         */
        fun collectFloatRows(node: Array<*>): List<FloatArray> {
            if (node.isEmpty()) return emptyList()
            val first = node[0]
            return when (first) {
                is FloatArray -> node.filterIsInstance<FloatArray>()
                is Array<*> -> {
                    if (first.isNotEmpty() && first[0] is FloatArray) {
                        first.filterIsInstance<FloatArray>()
                    } else {
                        node.filterIsInstance<Array<*>>().flatMap { collectFloatRows(it) }
                    }
                }

                else -> emptyList()
            }
        }

        /**
         * Turns a possibly null message into one line of at most 300 characters, or n/a when
         * nothing is left.
         */
        fun String?.truncateMessage(): String = this?.replace('\n', ' ')?.replace('\r', ' ')?.trim()?.take(300).orEmpty().ifBlank { "n/a" }
    }
}
