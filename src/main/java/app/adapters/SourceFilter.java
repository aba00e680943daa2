/*
 * Decides whether a source item counts as checked for SelectableAdapter.isChecked.
 */
package app.adapters;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

public interface SourceFilter {
    boolean accept(SourceItem item);
}
