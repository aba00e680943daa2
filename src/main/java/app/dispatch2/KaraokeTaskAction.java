/*
 * Runs one of two callbacks chosen by kind, with target, primary and secondary as the captured
 * objects, and always returns Unit. Kind 0 takes a SqliteDatabase, inserts a SplitterTask through
 * TaskInsertAction, stamps the returned id as taskId on every TaskTrack in the list, and then
 * writes the tracks with TrackWriteAction. Any other kind takes a gain in decibels, stores it as a
 * percentage on the KaraokeActivity, moves the slider, refreshes the label and then calls
 * flushRecording.
 */
package app.dispatch2;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import db.SqliteDatabase;
import kotlin.Unit;
import util.DatabaseUtil;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider;

public final class KaraokeTaskAction implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final Object target;
    public final Object primary;
    public final Object secondary;

    public KaraokeTaskAction(Object outer, int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.target = outer;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke(Object arg) {
        Object result = Unit.INSTANCE;
        Object primary = this.primary;
        Object outer = this.target;
        Object secondary = this.secondary;

        switch (kind) {
            case 0: {
                SqliteDatabase db = (SqliteDatabase) arg;
                SplitterTaskManager manager = (SplitterTaskManager) outer;
                // getClass throws NullPointerException when target is null, before any database
                // work.
                manager.getClass();
                ArrayList tracks = (ArrayList) secondary;
                // An empty track list returns at once, so no task row is inserted without tracks.
                if (tracks.isEmpty()) {
                    return result;
                }
                TaskInsertAction action = new TaskInsertAction(
                        manager, (SplitterTask) primary, 0
                );
                TaskDatabase_Impl taskDb = (TaskDatabase_Impl) manager.primaryView;
                // The task insert must come first, because its returned id becomes each track's
                // taskId before the tracks are written.
                long taskId = (Long) DatabaseUtil.execute(taskDb, false, true, action);
                Iterator it = tracks.iterator();
                while (it.hasNext()) {
                    ((TaskTrack) it.next()).taskId = taskId;
                }
                TrackWriteAction trackWriteAction = new TrackWriteAction(manager, tracks, 0);
                DatabaseUtil.execute(taskDb, false, true, trackWriteAction);
                return result;
            }
            default: {
                float floatValue = (Float) arg;
                KaraokeActivity activity = (KaraokeActivity) outer;
                activity.getClass();
                // Negative infinity, or any value at or below -300, counts as silence and maps to
                // 0.
                boolean isSilence =
                        Float.isInfinite(floatValue) || floatValue <= -300.0f;
                // Decibels to a linear percentage, clamped to 0..200
                int percent = isSilence ? 0
                        : Math.max(0, Math.min(200,
                            (int) Math.round(
                                    Math.pow(10.0, floatValue / 20.0) * 100.0)));
                // Worked through: -6 dB gives 10^(-0.3)*100 ≈ 50.1, stored as 50, and +10 dB gives
                // ≈ 316.2, clamped to 200. NaN also ends at 0 because Math.round(NaN) is 0.
                activity.recordGain = percent;
                // percent is already within 0 to 200, so the slider position equals it as a float.
                float position = Math.max(0f, Math.min(200f, percent));
                ((CenterSlider) primary).setValue(position);
                KaraokeActivity.bindRecordGainText(
                        (TextView) secondary, activity
                );
                // Runs last, after recordGain and the label carry the new value.
                activity.flushRecording();
                return result;
            }
        }
    }
}
