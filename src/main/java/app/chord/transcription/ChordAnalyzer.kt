/*
 * Turns an audio file into a timed list of chord segments. It first looks up a disk cache of
 * finished results, keyed by a hash of the file identity and request parameters. On a miss it
 * decodes the audio to PCM and builds CQT and chroma frames, using the native engine or a Kotlin
 * Goertzel fallback. It then runs model inference with a per-audio checkpoint file and turns the
 * output into label indices, through either the head-output decoder or a Viterbi pass. Asset
 * configs are memoized in maps held by the resource loader. Cancellation is a volatile flag polled
 * between stages.
 */
package app.chord.transcription

import android.app.Application
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.core.MathUtils
import app.transcription.assets.ResourceHelper
import audio.util.AppUtils
import com.welnedor.chordtranscription.NativeHybridCqt
import com.welnedor.chordtranscription.TranscribeErrorCode
import com.welnedor.chordtranscription.TranscribeException
import org.json.JSONArray
import org.json.JSONObject
import recording.DiskCache
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Once cancel() sets the public cancelled flag, every later analyze on this instance throws at its
 * first cancellation check unless a caller clears the flag. A cache hit returns before any such
 * check.
 */
class ChordAnalyzer(
    context: Application,
) {
    private val contextApplication: Context = context.applicationContext
    /**
     * This is a single worker thread, so the session release that cancel() queues here runs only
     * after any task already submitted to this executor.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val assetLoader = ResourceHelper(contextApplication)
    private val decoder = ChordOnnxRunner(contextApplication)
    /**
     * Both aliases point to the same ChordDecoding object: pathSolver serves the Viterbi branch in
     * analyze and labelAligner the head-output branch.
     */
    private val pathSolver = ChordDecoding
    private val labelAligner = ChordDecoding
    /** 同一音频+参数的完整结果 disk cache（key 含 v2 版本后缀） */
    private val diskCache = DiskCache().apply {
        directory = File(contextApplication.applicationContext.cacheDir, "chord_cache")
        // The size limit is 30 MiB, and trim runs after each write in analyze.
        maxBytes = 30L * 1024L * 1024L
        // Both the cache read and the put in analyze synchronize on this object.
        lock = Any()
    }
    /** 帧级 decoded-frame 断点续算缓存（每个有长度的音频独立文件） */
    private val checkpointCache = ChordCheckpointCache(contextApplication)
    /**
     * Volatile so the analyzing thread sees a write made by cancel() on another thread.
     */
    @Volatile
    var cancelled = false
    /**
     * Lets cancel() act only once, independent of the public cancelled flag.
     */
    private val released = AtomicBoolean(false)

    fun analyze(request: TranscribeRequest, progress: (Float) -> Unit): TranscribeResult {
        // The lambda reads the field on each call, so a checkpoint sees a cancel() that happens
        // mid-analysis.
        val cancellation = { cancelled }
        progress(0f)
        // 同一音频文件 + 同一套推理参数的完整结果缓存到磁盘，
        // 命中时直接返回已解码的整首时间线段，跳过解码/推理。
        val audioFile = File(request.audioPath)
        // length() is 0 for a missing file, so the key becomes null and caching is skipped. The
        // existence check further down then reports the missing file.
        val fileLen = audioFile.length()
        // The key is the MD5 hex (32 chars) of path, length, modification time, target rate, tier,
        // preset and "_v2" joined by underscores. Touching the file or changing any of these
        // parameters yields a new key.
        val chordCacheKey = if (audioFile.isFile && fileLen > 0L) {
            MessageDigest.getInstance("MD5")
                .digest(
                    (audioFile.absolutePath +
                        "_" + fileLen +
                        "_" + audioFile.lastModified() +
                        "_" + request.targetSampleRate +
                        "_" + request.modelTier.name +
                        "_" + request.decodePreset.name +
                        "_v2").toByteArray(),
                )
                .joinToString("") { "%02x".format(it.toInt() and 0xff) }
        } else {
            null
        }
        // The read happens under the lock. An entry that cannot be read or is not an Entry is
        // deleted and treated as a miss.
        val cachedResult = chordCacheKey?.let { key ->
            synchronized(diskCache.lock) {
                val file = File(diskCache.directory, "$key.chords")
                if (file.exists()) {
                    // The cast sits inside runCatching, so a file holding another type also falls
                    // to the delete branch.
                    runCatching { DiskCache.read(file) as Entry }.getOrNull() ?: run {
                        runCatching { file.delete() }
                        null
                    }
                } else {
                    null
                }
            }
        }
        // On a hit, progress jumps from 0 to 1, the text file is rewritten from the cached
        // segments, and timelineFrames is empty because only segments and duration are stored.
        if (cachedResult != null) {
            progress(1f)
            if (request.outputChordTxtPath != null) {
                ChordDecoding.writeChordTxt(request.outputChordTxtPath, cachedResult.segments)
            }
            return TranscribeResult(
                timelineFrames = emptyList(),
                chordSegments = cachedResult.segments,
                chordTxtPath = request.outputChordTxtPath,
                durationMs = cachedResult.durationMs,
            )
        }
        // Validation runs only on a cache miss.
        if (request.targetSampleRate <= 0) {
            throw TranscribeException(
                TranscribeErrorCode.INVALID_ARGUMENT,
                "targetSampleRate must be > 0",
            )
        }

        // exists() is also true for a directory, which then fails in decodeAudioFile as
        // AUDIO_DECODE_FAILED.
        val audioFileExists = File(request.audioPath).exists()
        if (!audioFileExists) {
            throw TranscribeException(
                TranscribeErrorCode.FILE_NOT_FOUND,
                "audio file not found: ${request.audioPath}",
            )
        }

        // Decoding is the first slow stage, so the first cancellation check follows it.
        val decodedAudio = decodeAudioFile(request.audioPath, request)
        val durationMs = decodedAudio.durationMs
        throwIfCancelled(cancellation)

        // Each loader memoizes by asset path, so repeated analyses parse an asset only when its
        // key is absent from the map.
        val cqtConfig = loadCqtConfig(request.cqtConfigAssetPath)
        val chordLabels = loadChordLabels(request.labelsAssetPath)
        val transitionConfig = loadHmmTransition(request.hmmTransitionAssetPath)
        val labelPriorConfig = loadHmmPrior(request.hmmPriorAssetPath)
        val decodeConfig = request.decodeConfig
        // CQT 能量校准：配置开启且请求未禁用时加载；asset 缺失或损坏时退化为不校准
        val cqtCalibration = if (cqtConfig.useCalibration && !decodeConfig.disableCqtCalibration) {
            loadCqtCalibration(cqtConfig)
        } else {
            null
        }

        // Progress schedule: 0 at start, 0.1 after decode, 0.2 after CQT, 0.2 to 0.94 during
        // inference, 0.96 after label decoding, and 1 at the end.
        progress(0.1f)
        val cqtOutput = buildCqtOutput(decodedAudio, cqtConfig, cqtCalibration)
        throwIfCancelled(cancellation)
        progress(0.2f)
        // 分 chunk 推理断点文件：每个音频一份，
        // key = 完整结果缓存 key，保证同一音频+参数复用
        val decodedFramesCache = if (chordCacheKey != null) {
            FrameCacheFile(checkpointCache, chordCacheKey)
        } else {
            null
        }
        // Fractions are clamped and then mapped to 0.2 + 0.74·f. For example, 0.5 reports 0.57,
        // and 1.3 is clamped to 1 and reports 0.94.
        val inference = decoder.infer(
            request = request,
            cqtFrames = cqtOutput.cqtFrames,
            classCount = chordLabels.size,
            shouldCancel = cancellation,
            frameCache = decodedFramesCache,
            onProgress = { fraction ->
                progress(0.2f + 0.74f * fraction.coerceIn(0f, 1f))
            },
        )
        // 推理结束后释放推理 session
        decoder.closeSessions()
        // Sessions are already closed at this point, so a cancel here only stops decoding and
        // caching.
        throwIfCancelled(cancellation)
        // The head decoder is chosen only when head probabilities exist and the config enables it.
        // Otherwise Viterbi runs on the model logits, or, when those are null, on chroma template
        // posteriors.
        val labelIndexSequence = if (inference.headProbabilities != null && decodeConfig.enableXHmmForHeadOutput) {
            // X-HMM 解码 head 输出
            labelAligner.decodeChords(
                inference = inference.headProbabilities,
                chordLabels = chordLabels,
                decodeConfig = decodeConfig,
            )
        } else {
            // label-head posterior 或 chroma 模板后验，经全局 Viterbi 解码
            val posterior = inference.logits ?: cqtOutput.chromaFrames.toLabelPosteriors(
                chordLabels = chordLabels,
                pathSolver = pathSolver,
            )
            pathSolver.viterbi(
                emissions = posterior,
                chordLabels = chordLabels,
                decodeConfig = decodeConfig,
                transitionConfig = transitionConfig,
                labelPriorConfig = labelPriorConfig,
            )
        }
        progress(0.96f)

        // durationMs is passed in so segment boundaries can be expressed in time.
        val built = ChordDecoding.buildSegments(labelIndexSequence, durationMs, decodeConfig)
        progress(1f)
        // 写回整首时间线段磁盘缓存
        if (chordCacheKey != null &&
            (inference.headProbabilities != null || inference.logits != null)
        ) {
            // Only model-derived results are stored, so output from the chroma-template fallback
            // is never cached and the next run retries inference. Put failures are swallowed, and
            // trim runs outside the lock.
            synchronized(diskCache.lock) {
                runCatching {
                    diskCache.put(chordCacheKey, Entry(durationMs, built.segments))
                }
            }
            diskCache.trim(MathUtils.keyOf(chordCacheKey))
        }
        // 识别完成 → 帧级断点文件释放
        decodedFramesCache?.delete()

        // The text file is written after caching, so a write failure here still leaves the cache
        // entry in place.
        val txtPath = request.outputChordTxtPath
        if (txtPath != null) {
            ChordDecoding.writeChordTxt(txtPath, built.segments)
        }
        return TranscribeResult(
            timelineFrames = built.timelineFrames,
            chordSegments = built.segments,
            chordTxtPath = txtPath,
            durationMs = durationMs,
        )
    }

    /**
     * A missing JSON key takes its default. A parse error throws out of getOrPut before anything
     * is stored, so the next call reads the asset again. The argument order must match the
     * CqtConfig constructor.
     */
    private fun loadCqtConfig(assetPath: String): CqtConfig =
        (assetLoader.tintSets as LinkedHashMap<String, CqtConfig>).getOrPut(assetPath) {
            val json = JSONObject(assetLoader.readAsset(assetPath))
            CqtConfig(
                json.optInt("sampleRate", 22050),
                json.optInt("frameSize", 2048),
                json.optInt("hopLength", 512),
                json.optInt("nBins", 288),
                json.optInt("binsPerOctave", 36),
                json.optDouble("fMinHz", 23.124651).toFloat(),
                json.optBoolean("useNativeCqt", true),
                json.optInt("fftSize", 8192),
                json.optBoolean("centerPad", true),
                json.optString("spectrumMode", "power"),
                json.optBoolean("useCalibration", false),
                json.optString("calibrationAssetPath", "chord_transcription/cqt_calibration.json"),
            )
        }

    /**
     * A bare JSON array is tried first, then an object's "labels" array. Invalid JSON for both
     * forms throws from the JSONObject constructor.
     */
    private fun loadChordLabels(assetPath: String): List<String> =
        (assetLoader.pendingItems as LinkedHashMap<String, List<String>>).getOrPut(assetPath) {
            val text = assetLoader.readAsset(assetPath)
            val labels = ArrayList<String>()
            // 先按纯 JSON 数组解析，失败时再读取对象中的 "labels" 数组
            val parsed = runCatching {
                val array = JSONArray(text)
                for (index in 0 until array.length()) {
                    labels.add(array.getString(index))
                }
            }
            // The fallback runs only when the array parse threw.
            if (parsed.exceptionOrNull() != null) {
                val array = JSONObject(text).optJSONArray("labels") ?: JSONArray()
                for (index in 0 until array.length()) {
                    labels.add(array.getString(index))
                }
            }
            // An empty result from either form is replaced by the three-label default, so
            // classCount is at least 3.
            if (labels.isEmpty()) listOf("N", "C:major", "C:minor") else labels
        }

    /**
     * Defaults apply per missing key. For example, a file holding only sameProb keeps the other
     * four built-in probabilities.
     */
    private fun loadHmmTransition(assetPath: String): HmmTransitionConfig =
        (assetLoader.itemMap as LinkedHashMap<String, HmmTransitionConfig>).getOrPut(assetPath) {
            val json = JSONObject(assetLoader.readAsset(assetPath))
            HmmTransitionConfig(
                json.optDouble("sameProb", 0.94).toFloat(),
                json.optDouble("toNProb", 0.06).toFloat(),
                json.optDouble("fromNProb", 0.12).toFloat(),
                json.optDouble("changeRootProb", 0.03).toFloat(),
                json.optDouble("changeQualityProb", 0.05).toFloat(),
            )
        }

    /**
     * Same per-key defaults as the transition loader.
     */
    private fun loadHmmPrior(assetPath: String): HmmPriorConfig =
        (assetLoader.handler as LinkedHashMap<String, HmmPriorConfig>).getOrPut(assetPath) {
            val json = JSONObject(assetLoader.readAsset(assetPath))
            HmmPriorConfig(
                json.optDouble("nProb", 0.2).toFloat(),
                json.optDouble("chordMass", 0.8).toFloat(),
            )
        }

    /** 按 asset 路径 + nBins 缓存；asset 读取或解析失败时缓存 null。 */
    private fun loadCqtCalibration(cqtConfig: CqtConfig): CqtCalibrationConfig? {
        val assetPath = cqtConfig.calibrationAssetPath
        val nBins = cqtConfig.nBins
        // nBins is part of the key because the scale and bias arrays are sized by it. The same
        // asset read with 288 and 144 bins gives two entries.
        return (assetLoader.dispatcher as LinkedHashMap<String, CqtCalibrationConfig?>).getOrPut("$assetPath#$nBins") {
            // A missing asset and malformed JSON both end up as null, which disables calibration
            // for this run.
            val text = runCatching { assetLoader.readAsset(assetPath) }.getOrNull()
            val json = text?.let { runCatching { JSONObject(it) }.getOrNull() }
            if (json != null) {
                val version = json.optString("version", "unknown")
                // Scale uses a fill value of 1 and bias a fill value of 0, and both are sized to
                // nBins.
                val scale = ResourceHelper.toFloatArray(json.optJSONArray("scale"), nBins, 1.0f)
                val bias = ResourceHelper.toFloatArray(json.optJSONArray("bias"), nBins, 0.0f)
                CqtCalibrationConfig(version, scale, bias)
            } else {
                null
            }
        }
    }

    /**
     * 用 MediaExtractor 选出音轨，再交给 MediaCodec 解码为 PCM 波形。
     */
    private fun decodeAudioFile(audioPath: String, request: TranscribeRequest): PreprocessResult {
        // Cleanup nests: the codec is stopped and released first, then the extractor in the outer
        // finally.
        val extractor = MediaExtractor()
        try {
            try {
                extractor.setDataSource(audioPath)
                val trackIndex = ChordDecoding.findAudioTrack(extractor)
                if (trackIndex < 0) {
                    throw TranscribeException(TranscribeErrorCode.AUDIO_DECODE_FAILED, "no audio track found")
                }
                extractor.selectTrack(trackIndex)
                val format = extractor.getTrackFormat(trackIndex)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime.isNullOrEmpty()) {
                    throw TranscribeException(TranscribeErrorCode.AUDIO_DECODE_FAILED, "audio mime missing")
                }

                // If no codec exists for the MIME type, the exception is wrapped below as
                // AUDIO_DECODE_FAILED.
                val decoder = MediaCodec.createDecoderByType(mime)
                try {
                    decoder.configure(format, null, null, 0)
                    decoder.start()
                    return ChordDecoding.decodePcm(extractor, decoder, request)
                } finally {
                    // Stop and release are wrapped separately, so a failing stop still lets
                    // release run and does not replace the decode result or error.
                    runCatching { decoder.stop() }
                    runCatching { decoder.release() }
                }
            } catch (error: TranscribeException) {
                // Errors already typed keep their code. Anything else becomes AUDIO_DECODE_FAILED
                // with the cause attached.
                throw error
            } catch (error: Exception) {
                throw TranscribeException(
                    TranscribeErrorCode.AUDIO_DECODE_FAILED,
                    "decode audio failed",
                    error,
                )
            }
        } finally {
            // Runs on every exit path, including the early throws for a missing track or MIME
            // type.
            runCatching { extractor.release() }
        }
    }

    private fun buildCqtOutput(
        decodedAudio: PreprocessResult,
        cqtConfig: CqtConfig,
        calibration: CqtCalibrationConfig?,
    ): CqtOutput {
        val samples = decodedAudio.waveform
        val srcRate = decodedAudio.sampleRate
        // Empty audio yields no frames, and the "empty" engine tag marks this case.
        if (samples.isEmpty()) {
            return CqtOutput(cqtFrames = emptyList(), chromaFrames = emptyList(), engine = "empty")
        }

        // Resampling is skipped when the decoded rate already matches the CQT rate.
        val rawWaveform = if (srcRate == cqtConfig.sampleRate) samples else {
            AppUtils.resampleFloats(samples, srcRate, cqtConfig.sampleRate)
        }

        // 配置开启且 native 库可加载时优先走 native hybrid CQT；失败或结果为空时回落 Kotlin 实现。
        val nativeFrames = if (cqtConfig.useNativeCqt) {
            // The flag is checked again inside the lock, so only the first thread to hold it calls
            // loadLibrary. A failed load is recorded as false and not attempted again.
            if (!NativeHybridCqt.libraryLoadAttempted) {
                synchronized(NativeHybridCqt.instance) {
                    if (!NativeHybridCqt.libraryLoadAttempted) {
                        NativeHybridCqt.libraryLoaded = runCatching {
                            System.loadLibrary("native_hybrid_cqt")
                            true
                        }.getOrDefault(false)
                        NativeHybridCqt.libraryLoadAttempted = true
                    }
                }
            }
            if (NativeHybridCqt.libraryLoaded) {
                // Any exception from the native path becomes null, which sends the frames down the
                // Kotlin path.
                runCatching { ChordDecoding.nativeCqt(rawWaveform, cqtConfig) }.getOrNull()
            } else {
                null
            }
        } else {
            null
        }
        // An empty native result also falls back. The engine tag is the native name, with "+cal"
        // appended when calibration applies.
        if (nativeFrames != null && nativeFrames.first.isNotEmpty()) {
            val features = ChordDecoding.applyCalibration(nativeFrames.first, calibration)
            return CqtOutput(
                cqtFrames = features,
                chromaFrames = ChordDecoding.chromaOf(features, cqtConfig),
                engine = nativeFrames.second + if (calibration != null) "+cal" else "",
            )
        }

        // The Kotlin frames get the same calibration and chroma steps as the native ones.
        val features = buildLegacyCqtFrames(waveform = rawWaveform, cqtConfig = cqtConfig)
        val calibrated = ChordDecoding.applyCalibration(features, calibration)
        return CqtOutput(
            cqtFrames = calibrated,
            chromaFrames = ChordDecoding.chromaOf(calibrated, cqtConfig),
            engine = if (calibration != null) "kotlin_legacy+cal" else "kotlin_legacy",
        )
    }

    /**
     * Kotlin 回落实现：每帧对 12 个半音基频做 Goertzel，再映射成 nBins 个对数能量 bin。
     */
    private fun buildLegacyCqtFrames(
        waveform: FloatArray,
        cqtConfig: CqtConfig,
    ): List<FloatArray> {
        // The floors keep the frame at 256 samples or more and the hop at 64 or more, even with
        // tiny config values.
        val frameSize = cqtConfig.frameSize.coerceAtLeast(256)
        val hopLength = cqtConfig.hopLength.coerceAtLeast(64)
        val windowSize = frameSize
        // Hann 窗
        val window = if (windowSize <= 1) {
            FloatArray(windowSize) { 1f }
        } else {
            // Hann window: w[i] = 0.5 − 0.5·cos(2πi/(N−1)), which is 0 at both ends and 1 in the
            // middle.
            FloatArray(windowSize) { index ->
                (0.5 - cos(index * (2.0 * PI) / (windowSize - 1)) * 0.5).toFloat()
            }
        }
        // Example: 22050 samples with frameSize 2048 and hop 512 give (20002 / 512) + 1 = 40
        // frames. Audio shorter than one frame still gives one zero-padded frame.
        val totalFrames = ((waveform.size - frameSize).coerceAtLeast(0) / hopLength) + 1
        // C4 起的 12 个半音基频
        val noteFrequencies = FloatArray(12) { degreeIndex ->
            (2.0.pow(degreeIndex / 12.0) * 261.62558).toFloat()
        }
        val spectralFrames = ArrayList<FloatArray>(totalFrames)
        // One buffer is reused for all frames. Every slot is rewritten each frame, with zeros past
        // the end of the waveform.
        val windowedFrame = FloatArray(windowSize)
        for (frameIdx in 0 until totalFrames) {
            val sourceOffset = frameIdx * hopLength
            for (i in 0 until windowSize) {
                val sampleIndex = sourceOffset + i
                windowedFrame[i] = if (sampleIndex < waveform.size) {
                    waveform[sampleIndex] * window[i]
                } else {
                    0f
                }
            }
            val bandEnergy = FloatArray(12)
            for (degreeIndex in 0 until 12) {
                // The frequency is normalized to cycles per sample and clamped at Nyquist. For
                // example, 261.63 Hz at 22050 Hz gives about 0.0119.
                val f = (noteFrequencies[degreeIndex] / cqtConfig.sampleRate).coerceIn(0f, 0.5f)
                val twoCos = cos((f * (2.0 * PI)).toFloat()) * 2f
                var previous = 0f
                var current = 0f
                // Goertzel 递推
                for (sampleIndex in 0 until windowSize) {
                    // Goertzel step: s[n] = x[n] + 2cos(ω)·s[n−1] − s[n−2].
                    val next = twoCos * current + windowedFrame[sampleIndex] - previous
                    previous = current
                    current = next
                }
                // |X|² = s1² + s2² − 2cos(ω)·s1·s2. The clamp removes tiny negatives caused by
                // float rounding.
                val power = (current * current + previous * previous - twoCos * current * previous)
                    .coerceAtLeast(0f)
                bandEnergy[degreeIndex] = sqrt(power)
            }
            // The 12 band energies are normalized before the frame RMS scales them.
            ChordDecoding.normalizeInPlace(bandEnergy)
            val rms = if (windowSize == 0) {
                0f
            } else {
                var energySum = 0f
                for (i in 0 until windowSize) {
                    val value = windowedFrame[i]
                    // Sum of squares of the windowed samples, so the RMS reflects the tapered
                    // frame.
                    energySum = value * value + energySum
                }
                sqrt(energySum / windowSize)
            }
            // Each bin takes the energy of its pitch class, so bins of the same pitch class differ
            // only by octave damping. With 36 bins per octave, bins 0–35 get a factor of 1, bins
            // 36–71 get 1/1.2, and bin 287 gets 1/2.4.
            val levels = FloatArray(cqtConfig.nBins) { idx ->
                val binsPerOctave = cqtConfig.binsPerOctave
                val freq = 2.0.pow(idx.toDouble() / binsPerOctave) * cqtConfig.fMinHz
                val srcIndex = ChordDecoding.pitchClassOf(freq.toFloat())
                // 按所在整八度对高频 bin 做轻度衰减
                val harmonicDamper = 1.0f / ((idx / binsPerOctave) * 0.2f + 1f)
                // The +1 inside ln keeps each level at 0 or above, and louder frames (higher RMS)
                // lift all bins together.
                ln((rms + 1f) * bandEnergy[srcIndex] * harmonicDamper + 1f)
            }
            ChordDecoding.normalizeInPlace(levels)
            spectralFrames += levels
        }
        return spectralFrames
    }

    /**
     * Build HMM emission posterior from CQT chroma frames with chromagram template matching.
     * Uses per-frame normalization plus root-dominant heuristics for stability.
     */
    private fun List<FloatArray>.toLabelPosteriors(
        chordLabels: List<String>,
        pathSolver: ChordDecoding,
    ): List<FloatArray> {
        // The receiver is the chroma list. The result has one posterior array per frame, each
        // summing to 1 over the labels.
        val chromaFrames = this
        if (chromaFrames.isEmpty() || chordLabels.isEmpty()) {
            return emptyList()
        }
        val parsedLabels = chordLabels.map { label ->
            pathSolver.parseLabel(label)
        }

        return chromaFrames.map { raw ->
            val chroma = raw.copyOf()
            // Dividing by the sum makes each frame's chroma sum to 1. The 1e-6 floor prevents
            // division by zero on silent frames.
            val backgroundEnergy = chroma.sum().coerceAtLeast(1e-6f)
            for (index in chroma.indices) {
                chroma[index] /= backgroundEnergy
            }
            val scores = FloatArray(chordLabels.size)
            var scoreSum = 0f
            for (labelIndex in parsedLabels.indices) {
                val label = parsedLabels[labelIndex]
                val score =
                    if (label.isN) {
                        val maxChroma = chroma.maxOrNull() ?: 0f
                        // Flat chroma (1/12 each) gives 1 − 0.083 ≈ 0.92 for N, and a single pitch
                        // class at 0.9 gives 0.1. The clamp keeps the value within 0.05–0.95.
                        val nProb = (1f - maxChroma).coerceIn(0.05f, 0.95f)
                        nProb
                    } else {
                        val intervals = label.intervals
                        val intervalScore = if (intervals.isEmpty()) {
                            0.0001f
                        } else {
                            var intervalCoverage = 0f
                            val used = BooleanArray(12)
                            for (interval in intervals) {
                                // An interval listed twice adds its pitch class energy twice to
                                // the coverage.
                                val pitchClass = (label.root + interval) % 12
                                intervalCoverage += chroma[pitchClass]
                                used[pitchClass] = true
                            }
                            var nonChordCoverage = 0f
                            for (pitchClass in chroma.indices) {
                                if (!used[pitchClass]) {
                                    nonChordCoverage += chroma[pitchClass]
                                }
                            }
                            // Example: C major with C .4, E .3, G .2 and .1 spread elsewhere, and
                            // a rootWeight of 0.5. This gives .2 + .9 − .008 = 1.092, clamped to
                            // 1, so strong matches saturate at 1.
                            val rootEnergy = chroma[label.root]
                            (rootEnergy * label.rootWeight + intervalCoverage - nonChordCoverage * 0.08f)
                                .coerceIn(0.0001f, 1f)
                        }
                        intervalScore.coerceIn(0.0001f, 1f)
                    }
                scores[labelIndex] = score
                scoreSum += score
            }
            // Normalizing across labels turns the scores into a per-frame distribution for
            // Viterbi.
            val safeSum = scoreSum.coerceAtLeast(1e-6f)
            for (labelIndex in scores.indices) {
                scores[labelIndex] /= safeSum
            }
            scores
        }
    }

    /**
     * Throws CancellationException, so callers can tell a cancel apart from a TranscribeException.
     */
    private fun throwIfCancelled(isCancelled: () -> Boolean) {
        if (isCancelled()) {
            throw CancellationException("chord analysis cancelled")
        }
    }

    /**
     * Session release runs on the executor thread, while analyze stops at its next checkpoint on
     * whichever thread runs it.
     */
    fun cancel() {
        // 幂等：只有第一次调用生效
        if (!released.compareAndSet(false, true)) return
        // 先发布取消标记，分析线程在检查点抛出 CancellationException
        cancelled = true
        // 在单线程 executor 上排队释放推理 session，然后停止接收新任务
        runCatching { executor.execute { decoder.closeSessions() } }
        // shutdown() still lets the queued release task run, but refuses new tasks.
        runCatching { executor.shutdown() }
    }
}
