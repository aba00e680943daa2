package trackselect;

/** A video track considered for selection, with the checks and measures it is ranked by. */
public final class VideoTrackCandidate
{
    public boolean withinCapabilities;
    public int roleScore;
    public boolean mainProfile;
    public boolean withinLimits;
    public boolean withinMaxSize;
    public boolean withinMinSize;
    public int mimeTypeIndex;
    public boolean primaryDecoder;
    public boolean hardwareAccelerated;
    public int codecScore;
    public int pixelCount;
    public int bitrate;
}
