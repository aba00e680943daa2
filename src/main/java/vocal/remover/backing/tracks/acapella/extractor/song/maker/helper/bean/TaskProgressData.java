/*
 * Carries the progress and total counters for the task with the given id.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

public class TaskProgressData {
    public long id;
    public long progress, total;
}
