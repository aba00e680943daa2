/*
 * Pairs a SplitterTask with its list of TaskTrack entries.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import java.util.List;

public class TaskWithTracks {
    public SplitterTask task;

    public List<TaskTrack> tracks;
}
