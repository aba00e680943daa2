/*
 * One output track of a splitting task, linked to it by taskId. On top of SourceItem's path, size
 * and duration it carries a stem type (TYPE_*), a download state (STATE_*) and a float progress.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

public class TaskTrack extends SourceItem {
    public static final int TYPE_VOICE = 1, TYPE_ACCOMPANIMENT = 2, TYPE_DRUM = 3, TYPE_BASS = 4,
        TYPE_PIANO = 5, TYPE_OTHER = 6, TYPE_UNKNOW = 7;

    public static final int STATE_NONE = 0, STATE_WAITING = 1, STATE_DOWNLOADING = 2,
        STATE_COMPLETED = 3, STATE_FAILED = 4;

    public long id;
    public long taskId;
    public int type;
    public int state = STATE_NONE;
    public float progress;

    public TaskTrack() {
    }

    public TaskTrack(long taskId, int type, int state, String path, long size, long duration) {
        this.taskId = taskId;
        this.type = type;
        this.state = state;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    @Override
    public String getMediaId() {
        // The media id is built only when none exists yet: id 42 gives "ts_42". Later changes to
        // id leave the stored value unchanged.
        if (mediaId == null) {
            String generatedId = "ts_" + id;
            this.mediaId = generatedId;
            setMediaId(generatedId);
        }
        return super.getMediaId();
    }
}
