/*
 * Extends FileProvider without overriding or adding anything of its own.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.util;

import androidx.core.content.FileProvider;

public class XFileProvider extends FileProvider {
}
