/*
 * Describes a chord label by its no-chord flag, root, suffix, interval set and root weight.
 */
package app.chord.transcription

data class LabelState2(val label: String, val isN: Boolean, val root: Int, val suffix: String, val intervals: IntArray, val rootWeight: Float) {
    /**
     * Written by hand so intervals print their contents; the generated toString would show only
     * the array reference.
     */
    override fun toString(): String =
        "LabelState(label=" + label + ", isN=" + isN + ", root=" + root + ", suffix=" + suffix +
            ", intervals=" + intervals.contentToString() + ", rootWeight=" + rootWeight + ")"
}
