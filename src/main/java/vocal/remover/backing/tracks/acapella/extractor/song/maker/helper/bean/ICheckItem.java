package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

/**
 * Read-only view of a media entry's duration, id, path and size.
 */
public interface ICheckItem {

    long getDuration();

    String getMediaId();

    String getPath();

    long getSize();
}
