/*
 * Deletes and renames audio files on disk, keeping the helper's records and AudioLibrary.INSTANCE
 * in step; listData and audioFiles are plain holders here.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel;

import app.media2.AppConstants;

import app.media.source.AudioLibrary;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;


import util.TimeFormat;

import java.io.File;
import java.util.List;

import app.download2.FileUtils;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public class MyAudioVM extends BaseViewModel {

    public final MediatorLiveData listData = new MediatorLiveData();
    public List audioFiles;

    public MyAudioVM(Application application) {
        super(application);
    }

    public void delete(MediaItem musicFile) {
        // The library entry is dropped only when helper.delete reports success, so a failed delete
        // leaves the library list unchanged.
        if (AppConstants.helper.delete(musicFile)) {
            AudioLibrary.INSTANCE.delete(musicFile.getPath());
        }
    }

    public final void rename(String newName, SourceItem mediaItem, Runnable r) {
        String oath = mediaItem.getPath();
        File oldFile = new File(oath);
        File parent = oldFile.getParentFile();
        // A path with no parent directory is refused with the same toast as a failed rename.
        if (parent == null) {
            TimeFormat.showToast(c, 2131886236);
            return;
        }
        // Keeps the original file extension.
        newName = new StringBuilder(newName).append(FileUtils.getExtension(oath)).toString();
        File newFile = new File(parent, newName);
        // The rename goes ahead only if the target is free or is the old file itself, and renameTo
        // must succeed; an existing different file is never overwritten.
        if ((!newFile.exists() || newFile.equals(oldFile)) && oldFile.renameTo(newFile)) {
            TimeFormat.showToast(c, 2131886237);
            final String newPath = newFile.getAbsolutePath();
            mediaItem.setPath(newPath);
            // The callback runs after setPath but before the helper and AudioLibrary see the new
            // path.
            r.run();
            AppConstants.helper.updatePath(oath, newPath);
        } else {
            TimeFormat.showToast(c, 2131886236);
            return;
        }
        AudioLibrary.INSTANCE.rename(oath, newFile.getAbsolutePath());
    }

}
