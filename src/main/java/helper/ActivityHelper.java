/*
 * Serves two roles: as a base class, its player methods do nothing or return zeros and its dialog
 * hooks only log, while paired names such as replay or play forward to one overridable method
 * each, so a subclass overrides just that one. As a static toolbox, it builds intents and launches
 * screens, most of them through start, which drops a null context or intent, adds
 * FLAG_ACTIVITY_NEW_TASK for a non-Activity context and logs a failed launch instead of throwing.
 * Many public names are aliases that reduce to navigate, openTaskList, openPremium, openWebPage or
 * getPaths. Sharing turns paths into FileProvider Uris, and getPaths turns incoming Uris back into
 * paths by copying content into the cache.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorvirix.billing.ProfessionalSubActivity;
import com.dorvirix.feedbacklib.activity.FeedbackActivity;
import com.dorvirix.recorder.VoiceRecorderActivity;

import app.media.source.AudioLibrary;
import app.media.source.VideoLibrary;
import media.player.CompletionListener;
import media.player.PlayerErrorListener;
import media.player.PlayerStateListener;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.OnlineMusicActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's players (MediaPlayerControl, ExoPlayerControl) and of its dialog helpers
 * (VolumeDialog, AudioFadeDialog, ...), and the home of the static routes between screens:
 * createIntent ("home", "go_back", "recorder", "online_music", "audioPreview"), the paywall
 * openers (they all open ProfessionalSubActivity with the source as the "from" extra), the return
 * to the task list after an export is queued, web pages, sharing and the paths of shared intents.
 *
 * HomeActivity is reached with "k_index" (its tab; -1 keeps the current one) and "k_child_index" (the page
 * inside the home tab: 0 audio list, 1 task list).
 */
public class ActivityHelper {
    private static final String TAG = "ActivityHelper";

    public static final String EXTRA_TAB = "k_index";
    public static final String EXTRA_PAGE = "k_child_index";

    // ---------------------------------------------------------------- player base

    public void restart() {
    }

    /**
     * In the base class a replay is a restart, so a subclass that overrides restart changes both.
     */
    public void replay() {
        restart();
    }

    public void seekTo(long position) {
    }

    /**
     * Unless it is overridden, a seek while paused is an ordinary seekTo, which does nothing in
     * the base class.
     */
    public void seekWhilePaused(long position) {
        seekTo(position);
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * play and resume are one action unless a subclass separates them.
     */
    public void play() {
        resume();
    }

    public void refresh() {
    }

    /**
     * Overriding refresh also covers refreshLayout.
     */
    public void refreshLayout() {
        refresh();
    }

    public void release() {
    }

    public int getAudioSessionId() {
        // The base class has no player, so the session id, position and duration are all 0.
        return 0;
    }

    public long getCurrentPosition() {
        return 0L;
    }

    public long getDuration() {
        return 0L;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPrepared() {
        // Readiness is inferred from a known duration: 185000 gives true, while 0 (always the case
        // in the base class) gives false.
        return getDuration() > 0;
    }

    public void setCompletionListener(CompletionListener listener) {
    }

    /**
     * The setOn... names are aliases, so overriding setCompletionListener, setErrorListener or
     * setStateListener covers both spellings.
     */
    public void setOnCompleteListener(CompletionListener listener) {
        setCompletionListener(listener);
    }

    public void setErrorListener(PlayerErrorListener listener) {
    }

    public void setOnErrorListener(PlayerErrorListener listener) {
        setErrorListener(listener);
    }

    public void setStateListener(PlayerStateListener listener) {
    }

    public void setPlayerStateListener(PlayerStateListener listener) {
        setStateListener(listener);
    }

    public void setSpeed(float speed) {
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        // Only speed is passed on; pitch is dropped unless a subclass overrides this method.
        setSpeed(speed);
    }

    public void setSource(String source) {
    }

    public void setVolume(float volume) {
    }

    // ---------------------------------------------------------------- dialog base

    /** The name the dialog is logged under. */
    public String getDialogTitle() {
        // getSimpleName is taken from the runtime subclass, so VolumeDialog logs as VolumeDialog
        // without an override; an anonymous subclass yields an empty name.
        return getClass().getSimpleName();
    }

    /** Called by the dialog's show listener once it is on screen. */
    public void onDialogShown() {
        Log.i(TAG, "dialog shown: " + getDialogTitle());
    }

    /** Called by the dialog's dismiss listener once it is gone. */
    public void onDialogDismissed() {
        Log.i(TAG, "dialog dismissed: " + getDialogTitle());
    }

    // ---------------------------------------------------------------- routes

    /** The intent of a named screen, or null for a name that has none. */
    public static Intent createIntent(Context context, String route) {
        Class<?> target;
        // home and go_back both lead to HomeActivity; only go_back adds the tab and page extras
        // below.
        if ("home".equals(route) || "go_back".equals(route)) {
            target = HomeActivity.class;
        } else if ("recorder".equals(route)) {
            target = VoiceRecorderActivity.class;
        } else if ("online_music".equals(route)) {
            target = OnlineMusicActivity.class;
        } else if ("audioPreview".equals(route)) {
            target = AudioPreviewActivity.class;
        } else {
            // Unknown routes end here, and so does a null route, because equals is called on the
            // literal and cannot throw on null.
            return null;
        }
        Intent intent = new Intent(context, target);
        if (target == HomeActivity.class) {
            // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity and closes the screens above
            // it, so the extras arrive through onNewIntent instead of starting a second home
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if ("go_back".equals(route)) {
                // The notification of a running task leads back to the task list.
                intent.putExtra(EXTRA_TAB, 0);
                intent.putExtra(EXTRA_PAGE, 1);
            }
        }
        // From a service or the application context there is no task to join, so the intent needs
        // a new task; start and openStore repeat this check.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent mainIntent(Context context, String route) {
        return createIntent(context, route);
    }

    public static PendingIntent createPendingIntent(Context context, String route) {
        Intent intent = createIntent(context, route);
        // FLAG_UPDATE_CURRENT lets a later call with the same request code replace the extras held
        // by an existing PendingIntent instead of keeping the old ones.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and API 31 and later reject a PendingIntent that has
        // no mutability flag.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // PendingIntents that differ only in extras count as equal, and home and go_back target
        // the same activity, so separate request codes stop go_back's tab and page extras from
        // replacing, or being replaced by, those of a home intent.
        int requestCode = "go_back".equals(route) ? 1 : 0;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Shared launcher: a null context or intent is ignored, and a failed start, such as no app
     * handling the intent, is logged rather than thrown. The NEW_TASK flag is added to the
     * caller's own intent object.
     */
    private static void start(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "can't start " + intent, e);
        }
    }

    /**
     * Brings HomeActivity to the front on the given tab and home page (negative: unchanged) and
     * closes the calling screen.
     */
    public static void navigate(Activity activity, int tab, int page) {
        // activity must not be null, because it builds the intent here and is finished below,
        // outside start's null check.
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TAB, tab);
        intent.putExtra(EXTRA_PAGE, page);
        start(activity, intent);
        // HomeActivity itself stays open: with CLEAR_TOP and SINGLE_TOP it only receives the new
        // extras, and finishing it would close the screen just brought forward.
        if (!(activity instanceof HomeActivity)) {
            activity.finish();
        }
    }

    public static void navigateStep(Activity activity, int tab, int page) {
        // navigateStep and exitActivity are plain aliases, so both also finish the caller unless
        // it is HomeActivity.
        navigate(activity, tab, page);
    }

    public static void exitActivity(Activity activity, int tab, int page) {
        navigate(activity, tab, page);
    }

    /** After a task was queued: the task list on the home tab shows its progress. */
    public static void openTaskList(Activity activity) {
        // Tab 0 and page 1 match the go_back route, so a notification tap and this call land on
        // the same task list.
        navigate(activity, 0, 1);
    }

    public static void showTasks(Activity activity) {
        openTaskList(activity);
    }

    /**
     * Leads to ResultActivity through recordExport, unlike the save callbacks below, which lead to
     * the task list.
     */
    public static void openResultPage(Activity activity) {
        recordExport(activity);
    }

    /**
     * refreshAfterSave, afterSave, onExportSaved and afterRecordingSaved all reduce to
     * openTaskList, so each of them also finishes a caller that is not HomeActivity.
     */
    public static void refreshAfterSave(Activity activity) {
        openTaskList(activity);
    }

    public static void afterSave(Activity activity) {
        openTaskList(activity);
    }

    public static void onExportSaved(Activity activity) {
        openTaskList(activity);
    }

    /** After the preview queued its export: the result page follows the session's progress. */
    public static void recordExport(Activity activity) {
        // Unlike navigate, this adds no flags and leaves the calling screen open, so
        // ResultActivity is stacked above it.
        start(activity, new Intent(activity, vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity.class));
    }

    public static void afterRecordingSaved(Activity activity) {
        openTaskList(activity);
    }

    // ---------------------------------------------------------------- paywall

    /** Opens the subscription screen; source says which feature asked, as the "from" extra. */
    public static void openPremium(Context context, String source) {
        Intent intent = new Intent(context, ProfessionalSubActivity.class);
        // A null source still puts the extra in the intent, with a null value.
        intent.putExtra("from", source);
        start(context, intent);
    }

    /**
     * The names from here through showIncentiveAd are aliases: each opens the same subscription
     * screen with the given source, so showIncentiveAd shows no ad through this path.
     */
    public static void showPaywall(Context context, String source) {
        openPremium(context, source);
    }

    public static void showProPage(Context context, String source) {
        openPremium(context, source);
    }

    public static void openProPage(Context context, String source) {
        openPremium(context, source);
    }

    public static void showPremiumPage(Context context, String source) {
        openPremium(context, source);
    }

    public static void openPage(Context context, String source) {
        openPremium(context, source);
    }

    public static void openFeature(Context context, String source) {
        openPremium(context, source);
    }

    public static void showIncentiveAd(Context context, String source) {
        openPremium(context, source);
    }

    // ---------------------------------------------------------------- events, feedback, web

    public static void logEvent(Context context, String name) {
        // Events only reach the Android log; context is not used.
        Log.i(TAG, "event: " + name);
    }

    /** The contact entries open the feedback screen. */
    public static void logClick(Context context, String source) {
        // The event name is contact_ plus the source, so source settings logs contact_settings.
        logEvent(context, "contact_" + source);
        // Unlike FeedbackHelper.showFeedback, this passes the source as the from extra, and a
        // failed start is only logged.
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("from", source);
        start(context, intent);
    }

    public static void openWebPage(Context context, String title, String url) {
        // A null context or an empty url opens nothing; title is passed on as it is, null
        // included.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebActivity.start(context, title, url);
    }

    /**
     * openUrl, openFeedbackPage, showGuide and showHelp all show a web page through openWebPage;
     * openFeedbackPage does not open FeedbackActivity.
     */
    public static void openUrl(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    public static void openFeedbackPage(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    public static void showGuide(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    public static void showHelp(Context context, String title, String url) {
        openWebPage(context, title, url);
    }

    /** The app's page in the given store app, or in the browser when that store is missing. */
    public static void openStore(Context context, String storePackage) {
        // context must not be null, because its package name identifies the app in both the market
        // link and the web fallback.
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        // An empty or null storePackage leaves the intent open to any app that handles market
        // links.
        if (!TextUtils.isEmpty(storePackage)) {
            intent.setPackage(storePackage);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // startActivity is called directly so that its failure is caught here: when the chosen
        // store is not installed the start throws, and the fallback opens the same app page in the
        // browser through start.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    // ---------------------------------------------------------------- media items

    /** Opens a finished file in its preview screen. */
    public static void openItem(Context context, SourceItem item) {
        if (item == null || item.getPath() == null) {
            return;
        }
        // The preview screen depends only on TimeFormat.isVideoFile; any path it does not count as
        // video, images included, opens AudioPreviewActivity.
        Class<?> target = TimeFormat.isVideoFile(item.getPath()) ? VideoPreviewActivity.class : AudioPreviewActivity.class;
        Intent intent = new Intent(context, target);
        intent.putExtra("k_data", item);
        // The title is the file name with its extension, taken from the path alone.
        intent.putExtra("k_title", new File(item.getPath()).getName());
        start(context, intent);
    }

    public static void openTrack(Context context, TaskTrack track) {
        // TaskTrack is handed on as a SourceItem, so a track opens exactly as any other item does.
        openItem(context, track);
    }

    /**
     * Offers to rename the item's file in place; the extension is kept. The item and the libraries
     * take the new path, and the screen's title the new name.
     */
    public static void renameFile(Activity activity, SourceItem item) {
        // item must not be null; a null path means there is no file to rename.
        final String path = item.getPath();
        if (path == null) {
            return;
        }
        final File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name: .hidden has no extension and is edited
        // whole, while song.mp3 gives song to edit and .mp3 to keep.
        final String ext = dot > 0 ? name.substring(dot) : "";
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(dot > 0 ? name.substring(0, dot) : name);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String newName = input.getText().toString().trim();
                    // An empty name or one with a slash is refused silently, and the dialog closes
                    // with no toast.
                    if (newName.isEmpty() || newName.contains("/")) {
                        return;
                    }
                    // The file stays in its folder: entering live for /x/song.mp3 targets
                    // /x/live.mp3.
                    File target = new File(file.getParentFile(), newName + ext);
                    // The exists check runs first and short-circuits renameTo, so an existing file
                    // is never overwritten.
                    boolean ok = !target.exists() && file.renameTo(target);
                    if (ok) {
                        // The item, both libraries and the title change only after a successful
                        // rename, so a failure leaves everything on the old path.
                        item.setPath(target.getPath());
                        AudioLibrary.INSTANCE.rename(path, target.getPath());
                        VideoLibrary.INSTANCE.rename(path, target.getPath());
                        activity.setTitle(newName);
                    }
                    // The toast names the file as it now stands: the new name on success, the old
                    // one on failure.
                    Toast.makeText(activity, ok ? target.getName() : file.getName(), Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    // ---------------------------------------------------------------- sharing

    public static Uri getUriForFile(Context context, File file) {
        try {
            // The authority is the package name plus .fileprovider, and FileProvider throws when
            // no provider with that authority serves the file's folder.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            // When the provider cannot serve the file, a plain file Uri is returned instead.
            return Uri.fromFile(file);
        }
    }

    private static String mimeOf(String path) {
        // Video is tested first, then images; every other path, unknown kinds included, counts as
        // audio.
        if (TimeFormat.isVideoFile(path)) {
            return "video/*";
        }
        if (TimeFormat.isImagePath(path)) {
            return "image/*";
        }
        return "audio/*";
    }

    public static void shareFile(Context context, String path) {
        if (path == null) {
            return;
        }
        List<String> paths = new ArrayList<>(1);
        paths.add(path);
        shareFiles(context, paths, mimeOf(path));
    }

    public static void shareFiles(Context context, List<String> paths, String mimeType) {
        // A null context, a null list or an empty list shares nothing.
        if (context == null || paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String p : paths) {
            // Null entries and paths of missing files are skipped, and when none remain nothing is
            // shared.
            if (p != null && new File(p).exists()) {
                uris.add(getUriForFile(context, new File(p)));
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent send;
        // A single Uri goes out as ACTION_SEND and several as ACTION_SEND_MULTIPLE: two existing
        // paths out of three give SEND_MULTIPLE with two Uris.
        if (uris.size() == 1) {
            send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send = new Intent(Intent.ACTION_SEND_MULTIPLE);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // One mime type labels every file, so a mixed list carries the caller's type.
        send.setType(mimeType);
        // Each Uri is also placed in the ClipData, because the read grant below applies to the
        // Uris in the intent's data and ClipData, not to those found only in extras.
        ClipData clip = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        send.setClipData(clip);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user for a target on every share; when no chooser can start, start
        // only logs it.
        start(context, Intent.createChooser(send, null));
    }

    public static void shareTracks(Context context, List<? extends SourceItem> tracks) {
        if (tracks == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (SourceItem t : tracks) {
            if (t != null) {
                // A null track is skipped here, and a null path is dropped later by shareFiles.
                paths.add(t.getPath());
            }
        }
        shareFiles(context, paths, "audio/*");
    }

    // ---------------------------------------------------------------- shared intents

    /**
     * The files a share or view intent carries, as paths: content Uris are copied into the
     * cache. audio keeps audio files, otherwise video files; files of other kinds are dropped.
     */
    public static ArrayList<String> getPaths(Context context, Intent intent, boolean audio) {
        ArrayList<String> paths = new ArrayList<>();
        // A null intent gives an empty list, never null.
        if (intent == null) {
            return paths;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // If reading the extras throws, the error is only logged and the lookup falls back to the
        // data Uri below.
        try {
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (list != null) {
                    uris.addAll(list);
                }
            } else {
                Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream != null) {
                    uris.add(stream);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bad share intent", e);
        }
        // A view intent carries its file as data rather than EXTRA_STREAM, so data is used only
        // when no stream was found.
        if (uris.isEmpty() && intent.getData() != null) {
            uris.add(intent.getData());
        }
        for (Uri uri : uris) {
            String path = toPath(context, uri);
            if (path == null) {
                continue;
            }
            // The kind filter runs on the path returned by toPath, so a content Uri whose file is
            // rejected has still been copied into the cache.
            if (audio ? TimeFormat.isAudioFile(path) : TimeFormat.isVideoFile(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    public static ArrayList<String> getSharedFilePaths(Context context, Intent intent, boolean audio) {
        return getPaths(context, intent, audio);
    }

    public static ArrayList<String> getSharedPaths(Context context, Intent intent, boolean audio) {
        return getPaths(context, intent, audio);
    }

    public static ArrayList<String> getPathsFromIntent(Context context, Intent intent, boolean audio) {
        return getPaths(context, intent, audio);
    }

    private static String toPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris and Uris with no scheme already name a local path, which is returned as it is,
        // without copying.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String name = null;
        ContentResolver resolver = context.getContentResolver();
        // The display name gives the copy its file name; a failed query is ignored, and the last
        // path segment is tried next.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // With neither a display name nor a last segment there is nothing to name the copy, so the
        // Uri is skipped.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "shared");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // getName keeps only the part after the last slash, so a display name such as a/b.mp3
        // becomes b.mp3 in the shared folder; an earlier copy of the same name is overwritten.
        File out = new File(dir, new File(name).getName());
        // Try-with-resources closes both streams even when the copy fails; any failure drops this
        // Uri from the result.
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 only at the end of the stream, so the copy goes on through short
            // reads.
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "can't copy " + uri, e);
            return null;
        }
        return out.getAbsolutePath();
    }
}
