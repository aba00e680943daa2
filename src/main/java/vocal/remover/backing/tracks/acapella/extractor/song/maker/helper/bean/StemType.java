/*
 * Describes one stem option: its title, stem type, stem count and an isPro flag.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

public class StemType {
    public String title;
    public int stemType, stemCount;
    public boolean isPro;
}
