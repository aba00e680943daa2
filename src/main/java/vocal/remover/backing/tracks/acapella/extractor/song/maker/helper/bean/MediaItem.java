/*
 * SourceItem with a file name and a last-modified time; getTitle strips the extension from the
 * name.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

public class MediaItem extends SourceItem {

    private long lastModified;
    private String name;

    public long getLastModified() {
        return lastModified;
    }

    public String getTitle() {
        if (name != null) {
            // Cuts at the last dot only past index 0: "song.mp3" gives "song", "a.b.mp3" gives
            // "a.b", ".nomedia" stays whole.
            int p = name.lastIndexOf(".");
            if (p > 0) {
                return name.substring(0, p);
            }
        }
        return name;
    }


    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A renamed file shows its new name: the name follows the path once one was set. */
    @Override
    public void setPath(String path) {
        super.setPath(path);
        // A null name stays null.
        if (name != null && path != null) {
            name = new java.io.File(path).getName();
        }
    }
}
