/*
 * Named bucket of MediaItems with an optional folder path and a video flag that defaults to false.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaGroup {

    private String groupName;
    private String groupPath;
    private List<MediaItem> mediaItems;
    private boolean isVideo;

    /**
     * Keeps the given list itself; groupPath stays null.
     */
    public MediaGroup(String groupName, List<MediaItem> mediaItems) {
        this.groupName = groupName;
        this.mediaItems = mediaItems;
    }

    public MediaGroup(String groupPath) {
        // Name is the last path segment, e.g. "/sdcard/Music" gives "Music"; the list starts
        // empty.
        this.groupPath = groupPath;
        this.groupName = new File(groupPath).getName();
        this.mediaItems = new ArrayList<>();
    }


    public String getGroupName() {
        return groupName;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setGroupName(String bucketName) {
        this.groupName = bucketName;
    }

    public void setGroupPath(String groupPath) {
        // setGroupPath does not update groupName, and setGroupName does not update groupPath.
        this.groupPath = groupPath;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }
}
