/*
 * Runs one of four actions on a LyricsLrcView chosen by kind: 0 refreshes the highlight, 1 hides
 * the indicator and replays a stored scrub time, 2 checks whether a user scroll has settled, and
 * any other value refreshes the layout. Kind 2 works with the view's scrollSettleRunnable, a
 * LyricsViewTask that is re-posted every 72 ms while the scroll keeps moving.
 */
package app.ui.runnables;

import app.actions.ManageActivityAction;
import app.util.ListUtils;


import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.lyrics.LyricsLrcView;

public final class LyricsViewTask implements Runnable
{
    public final int kind;
    public final LyricsLrcView view;

    public LyricsViewTask(LyricsLrcView view, int kind)
    {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run()
    {
        int kind = this.kind;
        switch (kind)
        {
            case 0:
                LyricsLrcView.updateHighlight(this.view);
                break;

            case 1:
                // When the indicator is already hidden, nothing happens and any stored time is
                // kept.
                if (view.indicatorVisible)
                {
                    view.setIndicatorVisible(false, true);
                    Long pendingSeekMs = view.pendingScrubTime;
                    // The time is cleared before posting, so a stored value is applied once; kind
                    // 0 of ViewDispatchTask passes it to updateWipeProgress.
                    view.pendingScrubTime = null;

                    if (pendingSeekMs != null)
                    {
                        view.post(new ViewDispatchTask(0,
                                                       view,
                                                       pendingSeekMs));
                    }
                }
                break;

            case 2:
                // The check runs only while a user scroll is flagged and no touch is active.
                if (!view.touchActive && view.userScrolling)
                {
                    int curY = view.scrollView.getScrollY();

                    // A change of more than 2 px since the last check counts as still moving. For
                    // example, lastScrollY 100 and scrollY 110 differ by 10 and reschedule, while
                    // 100 and 101 differ by 1 and settle.
                    if (Math.abs(curY - view.lastScrollY) > 2)
                    {
                        view.lastScrollY = curY;
                        // пока ещё двигается — перезапланируем проверку
                        LyricsViewTask settle = view.scrollSettleRunnable;
                        // removeCallbacks before postDelayed keeps a single check pending.
                        view.removeCallbacks(settle);
                        view.postDelayed(settle, 72L);
                    }

                    else
                    {
                        // считаем, что пользователь "закончил прокрутку"
                        view.userScrolling = false;
                        int settledIndex = view.currentIndex;

                        // The range check guards the index given to ManageActivityAction with code
                        // 15.
                        if (settledIndex >= 0 && settledIndex < view.lines.size())
                        {
                            view.post(new ManageActivityAction(settledIndex, 15, view));
                        }

                        List lines = view.lines;
                        LyricsLrcLine line =
                                (LyricsLrcLine) ListUtils.getOrNull(view.currentIndex, lines);

                        // The line's timeMs reaches onUserSeekCommit only when getOrNull returns a
                        // line and a listener is set.
                        if (line != null)
                        {
                            kotlin.jvm.functions.Function1 onUserSeekCommit = view.onUserSeekCommit;

                            if (onUserSeekCommit != null)
                            {
                                onUserSeekCommit.invoke(line.timeMs);
                            }
                        }
                    }
                }
                break;

            default:
                LyricsLrcView.updateLayout(view);
        }
    }
}
