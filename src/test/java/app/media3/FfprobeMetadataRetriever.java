package app.media3;

import android.media.MediaMetadataRetriever;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Robolectric can't read media: for a file path, the duration that a phone's MediaMetadataRetriever
 * reads from the file comes from Debian's ffprobe here. Use with @Config(shadows = ...).
 */
@Implements(MediaMetadataRetriever.class)
public class FfprobeMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (path != null && new File(path).isFile()) {
            try {
                long ms = Math.round(TestAudio.duration(new File(path)) * 1000);
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            } catch (Throwable ignored) {
                // not a media file: no metadata, as on a phone
            }
        }
        super.setDataSource(path);
    }
}
