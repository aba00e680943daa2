/*
 * A label and suffix, with one index per chord head, a pair key, an extension count and a
 * rare-suffix flag.
 */
package app.chord.transcription

internal data class LabelState(
    val label: String,
    val suffix: String,
    val triadIdx: Int,
    val bassIdx: Int,
    val seventhIdx: Int,
    val ninthIdx: Int,
    val eleventhIdx: Int,
    val thirteenthIdx: Int,
    val pairKey: Long,
    val extensionCount: Int,
    val isRareSuffix: Boolean
)
