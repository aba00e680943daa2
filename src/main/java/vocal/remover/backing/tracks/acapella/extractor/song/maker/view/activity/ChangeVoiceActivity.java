/*
 * Lets the user change the pitch, tempo and speed of one audio file with three seek bars, then
 * renders the change in the background and previews the result. A click on the process view runs a
 * ChangeVoiceTask from sourcePath into a reused temp file while a modal progress dialog shows. The
 * history stack decides whether leaving needs a confirmation, and its top PathPair names the file
 * that undo offers to restore. The process menu item hands sourcePath to the shared SplitSession
 * for export and opens the task list. Lifecycle callbacks pause, resume and finally release the
 * preview player.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.listeners.BillingClientWrapper;

import app.listeners.CallbackDispatcher;

import app.task.SwitchRunnable;

import app.splitter.AdSlots;

import app.media2.AppInfo;
import app.media2.HelpUrls;

import app.media3.MediaConverter;

import app.ui.listener.ComponentHolder;
import app.ui.listener.ChangeVoiceClickListener;
import app.ui.listener.ChangeVoiceTask;
import app.ui.listener.ChangeVoiceDialogListener;
import app.ui.listener.PathPair;

import audio.util.AppSdkCore;

import helper.ActivityHelper;

import app.task2.TaskHolder;
import app.task2.SplitSession;

import app.download2.FileUtils;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import ad.AdHelper;

import compat.ColorResolver;
import compat.ResourceDefaults;

import media.player.MediaPlayerControl;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.Stack;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.BannerAudioView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

/**
 * The activity is its own click listener; only the process view is wired to onClick, in initData.
 */
public class ChangeVoiceActivity extends BaseEditActivity<BaseViewModel> implements View.OnClickListener {
    public static final int FLAG;
    public BillingClientWrapper billingWrapper;
    public BannerAudioView previewView;
    public TextSeekBar firstSeekBar;
    public TextSeekBar secondSeekBar;
    public TextSeekBar thirdSeekBar;
    /**
     * File the next conversion reads and the export takes; it starts equal to inputPath.
     */
    public String sourcePath;
    /**
     * Path from the launching intent; the preview plays it and the export file name is derived
     * from it.
     */
    public String inputPath;
    public MenuItem processItem;
    public MenuItem undoItem;
    public ChangeVoiceTask changeVoiceTask;
    public AppDialog dialog;
    public TextView progressText;
    /**
     * Stack of PathPair entries; while it is empty, back leaves without a prompt and undo does
     * nothing.
     */
    public Stack history;
    /**
     * Output of the conversion, created on the first run and then reused, its old file deleted
     * before each later run.
     */
    public String tempFilePath;
    /**
     * Extension of the input path, so the temp output gets the same extension.
     */
    public String extension;
    /** The voice settings the bars set and the next run applies: pitch in semitones (position),
     *  tempo (scaleA) and speed (scaleB) as factors. */
    public float position;
    public float scaleA = 1;
    public float scaleB = 1;
    public static final int DEFAULT_INDEX = 0;
    /**
     * A single listener instance serves all three seek bars.
     */
    public final ComponentHolder seekListener = new ComponentHolder(this, 1);

    static {
        FLAG = 0;
    }

    // Leaves the screen without the discard confirmation.
    public static void callSuperBackPressed(ChangeVoiceActivity activity) {
        activity.superOnBackPressed();
    }

    /**
     * Static entry point that has the same effect as callSuperBackPressed.
     */
    public static void exitEditing(ChangeVoiceActivity activity) {
        callSuperBackPressed(activity);
    }

    @Override
    public final void initEvents() {
    }

    @Override
    public final int getLayoutId() {
        return 2131558430;
    }

    @Override
    public final void initData() {
        // A missing "path" extra finishes the screen before any view is wired, so later code never
        // sees a null input path.
        String stringExtra = getIntent().getStringExtra("path");
        this.inputPath = stringExtra;
        if (stringExtra == null) {
            finish();
            return;
        }
        this.sourcePath = stringExtra;
        this.extension = FileUtils.getExtension(stringExtra);
        Toolbar toolbar = (Toolbar) findViewById(2131362724);
        setSupportActionBar(toolbar);
        setTitle(2131886176);
        // The toolbar navigation uses variant 1 of ChangeVoiceClickListener, while the six views
        // below share variant 0.
        toolbar.setNavigationOnClickListener(new ChangeVoiceClickListener(this, 1));
        this.previewView = (BannerAudioView) findViewById(2131362048);
        this.firstSeekBar = (TextSeekBar) findViewById(2131362596);
        this.secondSeekBar = (TextSeekBar) findViewById(2131362687);
        this.thirdSeekBar = (TextSeekBar) findViewById(2131362638);
        TextSeekBar firstBar = this.firstSeekBar;
        ComponentHolder seekListener = this.seekListener;
        firstBar.setOnTextSeekBarChangeListener(seekListener);
        this.secondSeekBar.setOnTextSeekBarChangeListener(seekListener);
        this.thirdSeekBar.setOnTextSeekBarChangeListener(seekListener);
        ChangeVoiceClickListener clickListener = new ChangeVoiceClickListener(this, 0);
        findViewById(2131362181).setOnClickListener(clickListener);
        findViewById(2131362362).setOnClickListener(clickListener);
        findViewById(2131362214).setOnClickListener(clickListener);
        findViewById(2131362469).setOnClickListener(clickListener);
        findViewById(2131362562).setOnClickListener(clickListener);
        findViewById(2131362399).setOnClickListener(clickListener);
        this.previewView.setAudioPath(this.inputPath);
        this.history = new Stack();
        // This view's click starts a conversion through onClick.
        findViewById(2131362785).setOnClickListener(this);
        // The menu may not exist yet when initData runs; if it does, both items are hidden,
        // otherwise onCreateOptionsMenu creates them disabled.
        MenuItem menuItem = this.processItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
            this.undoItem.setVisible(false);
        }
        this.firstSeekBar.setProgress(50);
        this.secondSeekBar.setProgress(50);
        this.thirdSeekBar.setProgress(50);
        BillingClientWrapper billingWrapper = new BillingClientWrapper(this);
        this.billingWrapper = billingWrapper;
        // The "change_voice" flag defaults to true, so when no value is stored yet a callback is
        // scheduled after the window's decor view is laid out, keyed to the first seek bar's id.
        if (((SharedPreferences) billingWrapper.preferences).getBoolean("change_voice", true)) {
            new MediaConverter(8).waitForLayout(getWindow().getDecorView(), new CallbackDispatcher(this, 12), 2131362596);
        }
    }

    @Override
    public final void initViews() {
    }

    /**
     * With an empty history back leaves at once; otherwise a dialog asks, its positive button runs
     * ChangeVoiceDialogListener variant 2, and its negative button only dismisses.
     */
    public final void confirmDiscard() {
        if (this.history.empty()) {
            super.onBackPressed();
            return;
        }
        ActivityDialogBuilder builder = new ActivityDialogBuilder(this);
        builder.setMessage(2131886251);
        builder.setPositiveButton(2131886233, new ChangeVoiceDialogListener(this, 2)).setNegativeButton(2131886232, null).show();
    }

    @Override
    public final void onBackPressed() {
        confirmDiscard();
    }

    @Override
    public void onClick(View view) {
        // The first run creates the temp path; every later run deletes the previous output at that
        // same path before writing it again.
        String str = this.tempFilePath;
        if (str == null) {
            str = AppInfo.INSTANCE.createTempFilePath(this.extension);
            this.tempFilePath = str;
        } else {
            FileUtils.delete(new File(str));
        }
        // The progress dialog is built once and reused, and it cannot be cancelled by touch or
        // back; its cancel button runs listener variant 1.
        if (this.dialog == null) {
            View progressView = LayoutInflater.from(this).inflate(2131558502, null);
            TextView progressText = (TextView) progressView.findViewById(2131362776);
            this.progressText = progressText;
            ActivityDialogBuilder builder = new ActivityDialogBuilder(this);
            builder.setMessage(2131886541);
            this.dialog = builder.setView(progressView).setNegativeButton(2131886232, new ChangeVoiceDialogListener(this, 1)).setCancelable(false).create();
        }
        // Clears the previous run's progress text before the dialog shows again.
        this.progressText.setText("");
        this.dialog.show();
        ChangeVoiceTask changeVoiceTask = new ChangeVoiceTask(this);
        this.changeVoiceTask = changeVoiceTask;
        // The task runs on the shared thread pool with two parameters, the source and the temp
        // output path.
        changeVoiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.sourcePath, this.tempFilePath);
        // Marks the shared split session as busy while the conversion runs.
        TaskHolder.instance.markProcessing();
        // The result ad is shown only if it has already loaded; nothing waits for it.
        if (AdSlots.isLoaded("vremover_result")) {
            AdSlots.show(this, "vremover_result");
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Both items start disabled, and the references are kept so initData and other code can
        // change their state.
        getMenuInflater().inflate(2131623938, menu);
        this.processItem = menu.findItem(2131361877);
        this.processItem.setEnabled(false);
        MenuItem findItem = menu.findItem(2131361886);
        this.undoItem = findItem;
        findItem.setEnabled(false);
        return true;
    }

    /**
     * Releases the preview's audio focus, player and pending handler messages before the task and
     * dialog are handled.
     */
    @Override
    public final void onDestroy() {
        BannerAudioView bannerAudioView = this.previewView;
        if (bannerAudioView != null) {
            AudioManager audioManager = bannerAudioView.audioManager;
            if (audioManager != null) {
                AudioFocusRequest focusRequest = bannerAudioView.audioFocusRequest;
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                    bannerAudioView.audioFocusRequest = null;
                }
            }
            MediaPlayerControl player = bannerAudioView.player;
            if (player != null) {
                player.release();
            }
            bannerAudioView.handler.removeCallbacksAndMessages(null);
            bannerAudioView.audioManager = null;
        }
        if (this.changeVoiceTask != null && this.changeVoiceTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancels as the dialog's cancel button does, so the conversion and the processing flag
            // stop too.
            new ChangeVoiceDialogListener(this, 1).onClick(this.dialog, 0);
        }
        // A dialog still showing is dismissed so its window does not outlive the destroyed
        // activity.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles four items: help, process, undo and ad.
        int itemId = menuItem.getItemId();
        if (itemId == 2131361888) {
            ActivityHelper.showHelp(this, getString(2131886318), HelpUrls.buildHelpUrl(this, 10));
        } else if (itemId == 2131361877) {
            AppInfo appInfo = AppInfo.INSTANCE;
            // On one distribution channel a non-premium user is sent to the premium screen; on
            // every other channel, or for premium users, the export starts.
            if (!"huawei".equals(appInfo.getChannel()) || AppSdkCore.isPremium()) {
                SplitSession splitSession = TaskHolder.instance;
                String path = this.sourcePath;
                String input = this.inputPath;
                // The export gets a unique path derived from the input path, so an earlier export
                // is not overwritten.
                String exportPath = AppInfo.uniqueExportPath(input);
                splitSession.start(1, path, exportPath);
                // The SwitchRunnable (mode 3) is handed to the session to run once storage is
                // free, after start has been called.
                splitSession.runWhenStorageFree(new SwitchRunnable(splitSession, 3, path, exportPath));
                ActivityHelper.openTaskList(this);
            } else {
                ActivityHelper.openPremium(this, "VoiceChange");
                return true;
            }
        } else if (itemId == 2131361886) {
            // Undo with an empty history consumes the click and does nothing.
            if (this.history.empty()) {
                return true;
            }
            ActivityDialogBuilder builder = new ActivityDialogBuilder(this);
            // The prompt names the source of the top history entry; peek leaves the stack
            // unchanged here.
            builder.setMessage(String.format(getString(2131886773), ((PathPair) this.history.peek()).source));
            builder.setPositiveButton(2131886233, new ChangeVoiceDialogListener(this, 0)).setNegativeButton(2131886232, null).show();
        } else if (itemId == 2131361875) {
            AdHelper.getInstance().getClass();
            AdHelper.open(this);
        }
        return true;
    }

    @Override
    public final void onPause() {
        BannerAudioView bannerAudioView = this.previewView;
        if (bannerAudioView != null) {
            MediaPlayerControl player = bannerAudioView.player;
            if (player != null) {
                // The preview pauses whenever the screen leaves the foreground.
                player.pause();
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BannerAudioView bannerAudioView = this.previewView;
        if (bannerAudioView != null) {
            MediaPlayerControl player = bannerAudioView.player;
            if (player != null) {
                // Resumes the preview after super.onResume, mirroring onPause.
                player.resume();
            }
        }
    }

    @Override
    public final int getNavigationBarColor() {
        Resources resources = getResources();
        Object defaults = ResourceDefaults.lock;
        return ColorResolver.getColor(resources, 2131099758, null);
    }

    /**
     * Calls the base back handling directly, skipping the override's discard check.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
