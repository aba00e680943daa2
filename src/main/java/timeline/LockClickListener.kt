package timeline

import helper.ActivityHelper
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity

/** A tap on a locked (premium) part of the chord timeline (kind 1): opens the chord paywall page. */
class LockClickListener(private val activity: ChordPlayActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        ActivityHelper.openPage(activity, "chord")
    }
}
