/*
 * Holds one clip placed on the mix timeline, both in milliseconds (start, source offset, lengths)
 * and in pixels for its wave view. measure turns the times into pixels through the owning
 * MixGroupView, setStart goes the other way after a drag, and updateLayout copies the pixel values
 * into the wave view's layout params. A MixLane sets lane and topPx when the item is added to it.
 */
package app.mix;

import android.widget.RelativeLayout;

import app.download2.FileUtils;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixGroupView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixItemWaveView;

public final class MixItem {

    public final MixGroupView owner;

    public final String name;

    /**
     * measure maps durationMs to widthPx, totalMs to totalPx and sourceStartMs to the wave offset.
     */
    public int sourceStartMs;
    public int durationMs;
    public final int totalMs;
    public int startMs;

    public int leftPx;
    public int topPx;
    public int widthPx;
    public int totalPx;
    public int dragOffset;
    /**
     * dragOffset is leftPx minus waveOffset; measure and setStart keep it in step.
     */
    public int waveOffset;
    public int trimPx;

    public float scale = 1.0f;
    public float volumeStart;
    public float volumeEnd;

    /**
     * Must be set before updateLayout, loadWave or measure runs; MixLane.addItem tolerates it
     * being null.
     */
    public MixItemWaveView waveView;
    public MixLane lane;
    public boolean selected;
    /** Fade-in and fade-out lengths in seconds, and the clip's gain (1 = unchanged). */
    public float fadeIn;
    public float fadeOut;
    public float gain = 1.0f;
    /** Layout and edit state the mix view keeps on the item. */
    public int heightPx;
    public int trimStartPx;
    public int sourceLength;
    public int sourceStart;
    public int trimEndMs;
    public float trimEnd;
    public int start;
    public int end;
    public int duration;
    public int x;
    public int width;
    public int sourceIndex;
    /** The clip as the edit screen reads it: its file, length, whole duration, speed and range. */
    public String path;
    public int length;
    public int totalDuration;
    public float speed = 1.0f;
    public long startTime;
    public long endTime;

    public MixItem(MixGroupView mixGroupView, String name, int sourceStartMs, int durationMs, int totalMs) {
        this.name = name;
        this.sourceStartMs = sourceStartMs;
        this.durationMs = durationMs;
        this.totalMs = totalMs;
        this.owner = mixGroupView;
    }

    public final void updateLayout() {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) this.waveView.getLayoutParams();
        layoutParams.leftMargin = this.leftPx;
        layoutParams.topMargin = this.topPx;
        layoutParams.width = this.widthPx;
    }

    public final void loadWave(int offset) {
        this.waveOffset = offset;
        String fileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(this.name);
        this.waveView.setData(fileNameWithoutExtension, this.waveOffset, this.widthPx, this.totalPx, this.trimPx);
    }

    public final void measure() {
        MixGroupView mixGroupView = this.owner;
        // Every pixel value here comes from msToPx, so measure must run again whenever msToPx
        // would give a different result.
        this.widthPx = mixGroupView.msToPx(this.durationMs);
        this.totalPx = mixGroupView.msToPx(this.totalMs);
        loadWave(mixGroupView.msToPx(this.sourceStartMs));
        // Example: if msToPx(startMs) is 300 and centerOffset is 200, leftPx is 500; setStart(500)
        // then gives back the same startMs, provided pxToMs inverts msToPx.
        this.leftPx = mixGroupView.msToPx(this.startMs) + mixGroupView.centerOffset;
        this.dragOffset = this.leftPx - this.waveOffset;
    }

    public final void setStart(int left) {
        this.leftPx = left;
        this.dragOffset = this.leftPx - this.waveOffset;
        MixGroupView mixGroupView = this.owner;
        // centerOffset is subtracted first because leftPx counts from the view's edge while
        // startMs counts from time zero.
        this.startMs = mixGroupView.pxToMs(this.leftPx - mixGroupView.centerOffset);
    }
}
