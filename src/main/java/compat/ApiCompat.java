/*
 * Static one-line wrappers, each forwarding to a single platform or library call with fixed
 * arguments. They cover search popups, media duration, media sessions, window insets builders,
 * popup windows, ViewPager2 attribute data, typed foreground services and binding a service with
 * an executor. The class is declared abstract, so it is not instantiated directly.
 */
package compat;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.MediaFormat;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager2.widget.ViewPager2;

import com.dorvirix.recorder.service.AudioRecorderService;

import java.util.concurrent.ExecutorService;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.service.EditTaskService;

public abstract class ApiCompat {
    /**
     * INPUT_METHOD_NEEDED keeps the suggestion popup usable while the soft keyboard is shown.
     */
    public static void setNeedsInputMethod(SearchView.SearchAutoComplete view) { view.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); }
    /**
     * A format without a duration key yields 0 instead of throwing.
     */
    public static long getDurationUs(MediaFormat format) { return format.getLong(MediaFormat.KEY_DURATION, 0L); }
    public static MediaSession createMediaSession(Context context, String tag, Bundle sessionInfo) { return new MediaSession(context, tag, sessionInfo); }

    public static WindowInsets.Builder createInsetsBuilder() { return new WindowInsets.Builder(); }
    /**
     * The builder starts from the given insets, and the two setters below replace single parts of
     * them.
     */
    public static WindowInsets.Builder createInsetsBuilderFrom(WindowInsets insets) { return new WindowInsets.Builder(insets); }
    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) { builder.setSystemWindowInsets(insets); }
    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) { builder.setStableInsets(insets); }

    /**
     * With touch modality off, touches outside the popup go to the windows behind it.
     */
    public static void disableTouchModal(PopupWindow popup) { popup.setTouchModal(false); }

    /**
     * Keeps the popup inside the screen bounds.
     */
    public static void setClippedToScreen(PopupWindow window) { window.setIsClippedToScreen(true); }

    public static void saveStyleableAttributes(ViewPager2 viewPager, Context context, int[] attrs, AttributeSet set, TypedArray typedArray) {
        // Both the default style attribute and the default style resource are passed as 0.
        viewPager.saveAttributeDataForStyleable(context, attrs, set, typedArray, 0, 0);
    }


    public static void startRecordingForeground(AudioRecorderService service, Notification notification) {
        // Starts in the foreground with notification id 5 and the microphone service type, an id
        // distinct from the 2 used for the edit service.
        service.startForeground(5, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    public static void startEditForeground(EditTaskService service, Notification notification) {
        service.startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    public static boolean bindServiceWithExecutor(Context context, Intent intent, ExecutorService executorService, ServiceConnection serviceConnection) {
        // BIND_AUTO_CREATE creates the service if it is not already running. Connection callbacks
        // run on the given executor, and the result tells whether the bind succeeded.
        return context.bindService(intent, Context.BIND_AUTO_CREATE, executorService, serviceConnection);
    }
}
