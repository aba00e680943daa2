/*
 * Plain holder for an output string and its task tracks.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import java.util.List;

public class ResultWithTracks {
    public String out;
    public List<TaskTrack> tracks;
}
