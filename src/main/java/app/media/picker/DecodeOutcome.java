package app.media.picker;

import java.io.File;
import java.io.FileFilter;

import util.TimeFormat;

/**
 * What the folder browser lists besides folders: kind 0 audio and video files, kind 1 (a tool
 * that takes the sound out of a video) video files only. Hidden entries are left out.
 */
public final class DecodeOutcome implements FileFilter {
    public final int kind;

    public DecodeOutcome(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        if (kind == 1) {
            return TimeFormat.isSupportedVideo(name);
        }
        return TimeFormat.isSupportedAudio(name) || TimeFormat.isSupportedVideo(name);
    }
}
