package track;

/** Eight settings of a track, copied field by field (AppUtils.copyConfig). */
public final class TrackConfig {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
    public Object seventh;
    public Object eighth;
}
