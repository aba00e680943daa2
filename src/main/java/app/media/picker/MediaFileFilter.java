/*
 * File filter for a media browser. Mode 0 accepts directories, video files and audio files; any
 * other mode accepts directories and audio files. Hidden entries are rejected in both modes, and
 * file types are judged by name through TimeFormat.
 */
package app.media.picker;

import java.io.File;
import java.io.FileFilter;

import util.TimeFormat;

public final class MediaFileFilter implements FileFilter {
    public final int filterMode;

    public MediaFileFilter(int i) {
        this.filterMode = i;
    }

    @Override
    public final boolean accept(File file) {
        String str;
        switch (this.filterMode) {
            case 0:
                str = DirectoryPickerFragment.SEPARATOR;
                // Directories pass so the user can browse into them.
                if (file.isDirectory() || TimeFormat.isVideoFile(file.getName()) || TimeFormat.isAudioFile(file.getName())) {
                    if (!file.isHidden()) {
                        return true;
                    }
                }
                return false;
            default:
                str = DirectoryPickerFragment.SEPARATOR;
                return (file.isDirectory() || TimeFormat.isAudioFile(file.getName())) && !file.isHidden();
        }
    }
}
