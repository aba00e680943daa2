package app.chord

/**
 * A pending rebuild of the mixing player's tracks: the new track list, handed from the player to
 * its mix thread, which consumes it and clears the reference.
 */
class ChordSegments(@JvmField val tracks: ArrayList<Any>)
