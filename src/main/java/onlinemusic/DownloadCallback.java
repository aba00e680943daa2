package onlinemusic;

/**
 * A screen hosting the music library, asked before a song download starts (free storage, premium).
 */
public interface DownloadCallback {
    boolean canStartDownload();
}
