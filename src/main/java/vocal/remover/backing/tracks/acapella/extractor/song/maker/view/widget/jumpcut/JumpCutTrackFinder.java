/*
 * Picks the CutSection to act on for a mode: ordinal 0 gives defaultTrack, ordinal 1 gives the
 * first section in tracks whose selected flag is set, and any other mode, or no selected section,
 * gives null.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut;

import java.util.ArrayList;
import java.util.Iterator;

import waveform.CutSection;

public final class JumpCutTrackFinder {

    public CutSection defaultTrack;
    public ArrayList<CutSection> tracks;

    public static CutSection findTargetTrack(JumpCutTrackFinder finder, VideoJumpCutView.Mode mode) {
        switch (mode.ordinal()) {
            case 0:
                return finder.defaultTrack;
            case 1:
                Iterator it = finder.tracks.iterator();
                while (it.hasNext()) {
                    CutSection section = (CutSection) it.next();
                    if (section.selected) {
                        return section;
                    }
                }
                return null;
            default:
                return null;
        }
    }
}
