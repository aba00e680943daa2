/*
 * Plain mutable holder for a track's owner, path, stem type, id and duration.
 */
package app.media2;

import trackinfo.TrackOwner;

public final class TrackRecord {
    public TrackOwner owner;
    public String path;
    public int stemType;
    public int id, duration;
}
