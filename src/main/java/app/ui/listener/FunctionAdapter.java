/*
 * Adapts a three-argument function interface to one of four behaviours chosen by kind, casting the
 * target to the type each one needs. Kind 0 seeks the chord screen to a time or a chord's start,
 * gated by premium status. Kinds 1 and 3 forward to the target and return the shared unit value;
 * kind 2 builds a new object from its arguments.
 */
package app.ui.listener;

import app.audio2.AudioPlayer;
import audio.util.AppSdkCore;
import chord.view.Chord;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity;

public final class FunctionAdapter implements J4.d_2 {
    public final int kind;
    public final Object target;

    public FunctionAdapter(
            Object target,
            int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        final t4.s_2 unit = t4.s_2.a;
        switch (kind) {
        case 0: {
            final long longValue = (long) o;
            final Chord chord = (Chord) o2;
            final boolean booleanValue = (boolean) o3;
            int NONE = ChordPlayActivity.NONE;
            final ChordPlayActivity chordPlayActivity = (ChordPlayActivity) target;
            chordPlayActivity.getClass();
            // A chord's start time takes priority over the raw time, but both are checked: a tap
            // at 70000 ms on a chord starting at 50000 ms still fails for non-premium users
            // because longValue is 70000.
            final long startTime = (chord != null) ? chord.startTime : longValue;
            // positions past one minute are only playable with premium
            if (AppSdkCore.isPremium() || startTime < 60000L && longValue < 60000L) {
                final long position = P1.f_2.o((chord != null) ? chord.startTime : longValue, 0L);
                chordPlayActivity.seekPosition = position;
                // seekPosition and the progress display use the unscaled position; only the player
                // seek is speed-scaled, and playback continues if it was already playing.
                final long scaleByPlaybackSpeed = chordPlayActivity.scaleByPlaybackSpeed(position);
                final AudioPlayer chordPlayer = chordPlayActivity.chordPlayer;
                chordPlayer.seekTo(scaleByPlaybackSpeed, !chordPlayer.isNotPlaying());
                chordPlayActivity.updateProgress(position);
            } else {
                ActivityHelper.showPremiumPage(chordPlayActivity, "chord");
            }
            return unit;
        }
        case 1: {
            final Throwable error = (Throwable) o;
            final y4.i_2 context = (y4.i_2) o3;
            ((Q5.b_2) target).invoke(error);
            return unit;
        }
        case 2: {
            final g5.f_2 instance = (g5.f_2) o;
            return new Z4.b_2(o3, (Z4.i_2) target, instance);
        }
        default: {
            final Throwable error = (Throwable) o;
            final t4.s_2 value = (t4.s_2) o2;
            final y4.i_2 context = (y4.i_2) o3;
            ((h5.g_2) target).b();
            return unit;
        }
        }
    }
}
