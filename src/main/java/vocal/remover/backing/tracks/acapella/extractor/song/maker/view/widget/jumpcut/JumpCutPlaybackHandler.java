/*
 * Drives jump-cut preview playback from messages with what == 1, reading the video position from
 * the activity behind the view's indicator listener on every tick. While the current section's
 * time is still running, it moves the indicator, or moves the sections and timeline under a fixed
 * indicator in linked or pinned mode. Once a section's time has run out, it shifts to the next
 * linked section, seeks the video there and reposts. When no section is left, it resumes normal
 * playback and stops reposting. The fields must describe the current section before the first
 * message arrives.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut;

import app.ui.listener.PickerHost;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

import waveform.CutSection;
import waveform.JumpCutListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.CommonVideoView;

public final class JumpCutPlaybackHandler extends Handler {

    public static final int NONE_VALUE = 0;
    public final VideoJumpCutView jumpCutView;
    /**
     * Pixels the indicator or content travels over one full target duration; the elapsed fraction
     * of that duration is multiplied by it.
     */
    public int waveWidth;
    /**
     * Length in ms of the current section; it is the target when offsetToStartTime is set, and a
     * target equal to it selects clamping to currentTrack rather than the timeline.
     */
    public long segmentDuration;
    public boolean linkedGroup;
    public boolean pinned;
    public ArrayList linkedTracks;
    public CutSection currentTrack;
    /**
     * Position within linkedTracks; incremented when a section ends, then used to fetch the next
     * section.
     */
    public int trackIndex;

    public JumpCutPlaybackHandler(VideoJumpCutView view) {
        this.jumpCutView = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        VideoJumpCutView jumpCutView = this.jumpCutView;
        if (msg.what == 1) {
            JumpCutListener listener = jumpCutView.indicatorListener;
            if (listener != null) {
                long currentPositionMs = ((VideoToAudioActivity) ((PickerHost) listener).delegate).videoView.getCurrentPosition();
                long targetDuration;
                // Without the offset, the position is made relative to startTime and the target is
                // the whole timeline, converted from microseconds to milliseconds.
                if (!jumpCutView.offsetToStartTime) {
                    currentPositionMs -= jumpCutView.startTime;
                    targetDuration = jumpCutView.timeline.durationMicros / 1000L;
                } else {
                    targetDuration = segmentDuration;
                }

                if (currentPositionMs - jumpCutView.getSectionStartTime2(currentTrack) < targetDuration) {
                    // Still inside the current section: move the indicator or the content along
                    float fraction = (float) (currentPositionMs - jumpCutView.getIndicatorTime()) / targetDuration;
                    int shiftAmount = (int) (fraction * waveWidth);

                    // Clamp so the indicator's right edge stops at the section's right edge, or
                    // else the timeline's; e.g. right 480, shift 50 and bound 500 give a shift of
                    // 20.
                    if (currentTrack != null && targetDuration == segmentDuration) {
                        if (((Rect) jumpCutView.indicator.primary).right + shiftAmount > currentTrack.bounds.right) {
                            shiftAmount = currentTrack.bounds.right - ((Rect) jumpCutView.indicator.primary).right;
                        }
                    } else if (((Rect) jumpCutView.indicator.primary).right + shiftAmount > jumpCutView.timeline.bounds.right) {
                        shiftAmount = jumpCutView.timeline.bounds.right - ((Rect) jumpCutView.indicator.primary).right;
                    }

                    // Linked or pinned mode keeps the indicator still and moves the content the
                    // opposite way; other linked sections count as selected only while they
                    // contain the indicator.
                    if (linkedGroup || pinned) {
                        if (currentTrack != null) {
                            currentTrack.shift(-shiftAmount);
                            currentTrack.selected = true;
                        }
                        if (linkedGroup && linkedTracks != null) {
                            Iterator it = linkedTracks.iterator();
                            while (it.hasNext()) {
                                CutSection section = (CutSection) it.next();
                                if (!section.equals(currentTrack)) {
                                    section.shift(-shiftAmount);
                                    section.selected = section.bounds.contains((Rect) jumpCutView.indicator.primary);
                                }
                            }
                        }
                        jumpCutView.timeline.shift(-shiftAmount);
                    } else {
                        ((Rect) jumpCutView.indicator.primary).offset(shiftAmount, 0);
                    }

                    ((PickerHost) jumpCutView.indicatorListener).updateTimeLabel(currentPositionMs, true);
                    jumpCutView.invalidate();

                    // Repost with the same what and arg1, so arg1 acts as the tick period in ms.
                    Message nextMsg = obtainMessage();
                    nextMsg.what = msg.what;
                    nextMsg.arg1 = msg.arg1;
                    sendMessageDelayed(nextMsg, nextMsg.arg1);
                } else {
                    // Section finished: jump to the next linked section or resume normal playback
                    trackIndex++;
                    if (linkedGroup && linkedTracks != null && linkedTracks.size() > trackIndex) {
                        CutSection nextTrack = (CutSection) linkedTracks.get(trackIndex);
                        // Gap from the current section's right edge to the next one's left, less
                        // the indicator width; e.g. 300, 400 and width 10 give 90, and every
                        // section and the timeline then move left by 90.
                        int widthDelta = nextTrack.bounds.left - currentTrack.bounds.right - ((Rect) jumpCutView.indicator.primary).width();
                        Iterator it2 = linkedTracks.iterator();
                        while (it2.hasNext()) {
                            ((CutSection) it2.next()).shift(-widthDelta);
                        }
                        jumpCutView.timeline.shift(-widthDelta);
                        currentTrack = nextTrack;
                        jumpCutView.invalidate();
                        JumpCutListener listener2 = jumpCutView.indicatorListener;
                        long sectionStart = jumpCutView.getSectionStartTime2(currentTrack);
                        VideoToAudioActivity activity = (VideoToAudioActivity) ((PickerHost) listener2).delegate;
                        // The video is paused and sought to the next section's start, and the tick
                        // loop goes on through the repost below.
                        activity.videoView.pauseByUser();
                        activity.videoView.seekTo(sectionStart, false);
                        segmentDuration = jumpCutView.getSectionDuration2(currentTrack);
                        // Section width less indicator width, so the travel over segmentDuration
                        // fits the new section.
                        waveWidth = currentTrack.width - ((Rect) jumpCutView.indicator.primary).width();

                        Message nextMsg2 = obtainMessage();
                        nextMsg2.what = msg.what;
                        nextMsg2.arg1 = msg.arg1;
                        sendMessageDelayed(nextMsg2, nextMsg2.arg1);
                    } else {
                        // No further linked section: playback resumes and nothing is reposted,
                        // which ends the tick loop.
                        CommonVideoView videoView = ((VideoToAudioActivity) ((PickerHost) jumpCutView.indicatorListener).delegate).videoView;
                        videoView.pausedByUser = false;
                        videoView.player.play();
                    }
                }
            }
        }
    }
}
