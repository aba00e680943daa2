/*
 * Adapts a LanSo VideoEditor to VideoProcessor. The constructor registers this object as the
 * editor's progress listener, so onProgress forwards editor progress unchanged to the current
 * ProgressListener. isAvailable depends on whether LanSoEditor reports its libraries loaded. Any
 * Throwable from cancel or execute is printed and swallowed, and execute then returns false.
 */
package app.media3;

import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;

import java.util.ArrayList;
import java.util.List;

public final class LanSoProcessor implements VideoProcessor, onVideoEditorProgressListener {

    public final VideoEditor editor;
    public ProgressListener progressListener;

    public LanSoProcessor() {
        VideoEditor editor = new VideoEditor();
        this.editor = editor;
        editor.setOnProgressListener(this);
    }

    /**
     * Returns the same list instance, with no "ffmpeg" prefix, unlike FFmpegProcessor.
     */
    public final List buildCommand(ArrayList commandArgs) {
        return commandArgs;
    }

    public final void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public final boolean isAvailable() {
        return LanSoEditor.isLibrariesLoaded();
    }

    public final void cancel() {
        try {
            editor.cancel();
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }

    public final boolean execute(String[] args) {
        try {
            // A return code of 0 means success; any other code gives false.
            return editor.executeVideoEditor(args) == 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void onProgress(VideoEditor editor2, int progress) {
        ProgressListener progressListener2 = progressListener;
        if (progressListener2 != null) {
            progressListener2.reportProgress(progress);
        }
    }
}
