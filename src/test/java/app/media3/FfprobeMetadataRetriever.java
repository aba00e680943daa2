package app.media3;

import android.media.MediaMetadataRetriever;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Robolectric can't read media: for a file path, the duration and whether it has audio, which a
 * phone's MediaMetadataRetriever reads from the file, come from Debian's ffprobe here. Use with
 * @Config(shadows = ...).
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
                Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                        "stream=codec_type", "-of", "csv=p=0", path).start();
                if (new String(p.getInputStream().readAllBytes()).contains("audio")) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                }
            } catch (Throwable ignored) {
                // not a media file: no metadata, as on a phone
            }
        }
        super.setDataSource(path);
    }
}
