/*
 * Gathers one transcription run's inputs: audio and output paths, sample rate, model tier, asset
 * paths for the model, labels, HMM tables and CQT config, a length cap and decoder settings.
 * Callers supply only audio and tier, and the private primary constructor keeps the preset and
 * decoder config paired.
 */
package app.chord.transcription

import com.welnedor.chordtranscription.ChordModelTier
import com.welnedor.chordtranscription.DecodePreset

data class TranscribeRequest private constructor(
    val audioPath: String,
    val targetSampleRate: Int,
    val outputChordTxtPath: String?,
    val modelTier: ChordModelTier,
    val modelAssetPath: String,
    val labelsAssetPath: String,
    val hmmTransitionAssetPath: String,
    val hmmPriorAssetPath: String,
    val cqtConfigAssetPath: String,
    val maxDurationMs: Int,
    val decodePreset: DecodePreset,
    val decodeConfig: DecodeConfig
) {
    /**
     * Defaults are 22050 Hz, no text output, the tier's own model asset, a cap of 10 * 60 * 1000 =
     * 600000 ms (ten minutes) and BALANCED decoding.
     */
    constructor(audioPath: String, modelTier: ChordModelTier) : this(
        audioPath,
        22050,
        null,
        modelTier,
        modelTier.assetPath,
        "chord_transcription/labels.json",
        "chord_transcription/hmm_transition.json",
        "chord_transcription/hmm_prior.json",
        "chord_transcription/cqt_config.json",
        10 * 60 * 1000,
        DecodePreset.BALANCED,
        decodeConfigFor(DecodePreset.BALANCED)
    )

    companion object {
        // Decoder tuning used for each preset.
        private fun decodeConfigFor(preset: DecodePreset): DecodeConfig = when (preset) {
            // BALANCED leaves every tuning value zero or false except the final integer.
            DecodePreset.BALANCED -> DecodeConfig(
                0, 0, 0.0f, 0.0f, false, false, 0.0f, false, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, 262143
            )
            // SUS_RECALL sets every tuning value to nonzero or true.
            DecodePreset.SUS_RECALL -> DecodeConfig(
                100, 3, 0.08f, 1.0f, true, true, 18.0f, true, 2.2f, 0.8f, 1.04f, 1.1f, 0.18f, true, 197120
            )
            DecodePreset.COMPLEX_RECALL -> DecodeConfig(
                150, 3, 0.08f, 1.0f, true, false, true, 17.0f, true, true, 1.35f, 2.0f, 1.32f, 1.6f, 0.55f,
                true, 4096, 96
            )
        }
    }
}
