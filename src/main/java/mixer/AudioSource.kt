package mixer

/**
 * One piece of audio placed on a mixing player's track: the file, the cut taken from it
 * (startMs..endMs of a file lengthMs long), where it sits on the track (offsetMs), the track's
 * total length and the speed it plays at.
 */
class AudioSource {
    @JvmField var path: String? = null
    @JvmField var startMs = 0
    @JvmField var endMs = 0
    @JvmField var lengthMs = 0
    @JvmField var totalMs = 0
    @JvmField var offsetMs = 0
    @JvmField var speed = 1.0f
}
