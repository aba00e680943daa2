/*
 * Holds one splitting task as a plain record: a state that moves through an ordered sequence, a
 * failure flag, the chosen stem type, source details and transfer counters. State changes made
 * through setState can only move forward.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import java.util.Objects;

public class SplitterTask {
    // 失败原因
    public static final int FLAG_FAIL_NONE = 0, FLAG_FAIL_CONVERT_ERR = 1, FLAG_FAIL_PREPARE_ERR = 2, FLAG_FAIL_CREATE_ERR = 3,
        FLAG_FAIL_UPLOAD_ERR = 4, FLAG_FAIL_PROCESS_ERR = 5, FLAG_FAIL_DOWNLOAD_ERR = 6, FLAG_FAIL_COUNT_LIMIT = 7, FLAG_FAIL_SIZE_LIMIT = 8,
        FLAG_FAIL_SIZE_LIMIT_PRO = 9, FLAG_FAIL_INVALID = 10, FLAG_FAIL_EXPIRED = 11;

    /**
     * States are numbered in the order a task passes through them, from STATE_NONE (0) to
     * STATE_COMPLETED (10), and setState relies on that order.
     */
    public static final int STATE_NONE = 0, STATE_CONVERTING = 1, STATE_CONVERTED = 2, STATE_UPLOAD_WAITING = 3,
        STATE_UPLOADING = 4, STATE_UPLOADED = 5, STATE_PROCESS_WAITING = 6, STATE_PROCESSING = 7, STATE_DOWNLOAD_WAITING = 8,
        STATE_DOWNLOADING = 9, STATE_COMPLETED = 10;

    public static final int
        STEM_TYPE_2 = 2,
        STEM_TYPE_3 = 3,
        STEM_TYPE_4 = 4,
        STEM_TYPE_5 = 5;

    public long id;
    public int state;
    public int failFlag;
    public int stemType;
    public int duration;
    public long createTime;
    public String title;
    public String source;
    public String sourceMD5;
    public long total, progress;
    public String result;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SplitterTask that = (SplitterTask) o;
        // Only id, state, failFlag, stemType, duration, createTime, title, source and sourceMD5
        // are compared, so two copies that differ only in total, progress or result are equal.
        return id == that.id && state == that.state && failFlag == that.failFlag &&
            stemType == that.stemType && duration == that.duration && createTime == that.createTime &&
            Objects.equals(title, that.title) && Objects.equals(source, that.source) &&
            Objects.equals(sourceMD5, that.sourceMD5);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(id, state, failFlag, stemType, duration, createTime, title, source, sourceMD5);
    }

    // The state only moves forward.
    public void setState(int state) {
        // An equal or lower state is dropped: after STATE_PROCESSING (7), setState(STATE_UPLOADING
        // = 4) leaves 7 in place. Writing the public field directly skips this check.
        if (state <= this.state) return;
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
