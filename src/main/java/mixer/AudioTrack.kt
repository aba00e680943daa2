package mixer

/** One track of a mixing player: its name, whether it plays, its gain in dB and its sources. */
class AudioTrack {
    @JvmField var name: String = ""
    @JvmField var enabled = true
    @JvmField var volumeDb = 0f
    @JvmField var sources: List<AudioSource> = emptyList()
}
