/*
 * Hosts the online music browser, a MusicHomeFragment, and plugs this activity into the shared
 * ActivityStackManager as a download callback, a music task and an ActivityHolder. Downloads are
 * gated: starting one needs at least 100 MB free and premium, and acting on a finished file needs
 * premium, otherwise the premium screen opens. The manager is initialized with this activity in
 * initData and stopped in both finish and onDestroy; each registration made in initData is removed
 * in onDestroy.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import audio.util.AppSdkCore;

import app.player.listener.ViewClickListener;

import app.splitter.AdSlots;

import app.chord.view.ActivityHolder;

import app.dialogs.FileActionDialog;

import app.listeners.MusicHomeFragment;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import dialog.ActivityDialogBuilder;

import util.TimeFormat;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

import helper.ActivityHelper;

import onlinemusic.DownloadCallback;
import app.core.MusicDownloadTask;
import app.core.ActivityStackManager;
import app.core.AppContextHolder;

import app.model.DownloadTask;

import app.download2.FileUtils;

public class OnlineMusicActivity extends BaseActivity<BaseViewModel> implements DownloadCallback, MusicDownloadTask {
    public static final int FLAG;
    public static final int DEFAULT_INDEX = 0;
    public ActivityHolder activityHolder;

    static {
        FLAG = 0;
    }

    @Override
    public final void initEvents() {
    }

    @Override
    public final int getLayoutId() {
        return 2131558446;
    }

    @Override
    public final void initData() {
        Toolbar toolbar = (Toolbar) findViewById(2131362724);
        setSupportActionBar(toolbar);
        setTitle(2131886480);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 3));
        ActivityStackManager stack = AppContextHolder.instance;
        // The shared manager is set up with this activity, the ad config and a time formatter
        // before the fragment is added.
        stack.init(this, AdSlots.getConfig(this), TimeFormat.forContext(this));
        FragmentManager manager = getSupportFragmentManager();
        manager.getClass();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        // Adds the music home fragment into the content container without a tag.
        transaction.add(2131362193, new MusicHomeFragment(), null);
        transaction.commit();
        // These three registrations must match the removals in onDestroy; the holder is kept in a
        // field so the same object can be removed.
        stack.downloadCallbacks.add(this);
        stack.musicTasks.add(this);
        ActivityHolder holder = new ActivityHolder(this);
        this.activityHolder = holder;
        stack.holders.add(holder);
    }

    @Override
    public final void initViews() {
    }

    @Override
    public final boolean canStartDownload() {
        // At least 100 MB of free storage is required.
        if (FileUtils.getAvailableStorage() < 100 * 1024 * 1024) {
            ActivityDialogBuilder builder = new ActivityDialogBuilder(this);
            builder.setTitle(2131886495);
            builder.setMessage(2131886496);
            builder.setPositiveButton(2131886233, null).setNegativeButton(2131886232, null).show();
            return false;
        }
        if (AppSdkCore.isPremium()) {
            return true;
        }
        // Free users are sent to the premium screen with the "online_music" source, and the
        // download does not start.
        ActivityHelper.openPremium(getApplication(), "online_music");
        return false;
    }

    @Override
    public final void finish() {
        // Stops the shared manager before the activity finishes; onDestroy stops it again.
        AppContextHolder.instance.stop();
        super.finish();
    }

    @Override
    public final boolean onDownloadRequested(DownloadTask download) {
        // Non-premium users get the premium screen and false instead of the file menu.
        if (AppSdkCore.isPremium()) {
            SourceItem sourceItem = new SourceItem();
            sourceItem.setPath(download.path);
            sourceItem.setSize(download.totalSize);
            sourceItem.setDuration(download.duration);
            // The file menu opens over the current foreground activity if one is known, otherwise
            // over this one.
            Activity activity = App.sharedInstance.activityRef.current();
            new FileActionDialog(0).showMoreMenu(activity == null ? this : activity, sourceItem);
            return true;
        }
        ActivityHelper.openPremium(getApplication(), "online_music");
        return false;
    }

    @Override
    public final void onDestroy() {
        ActivityStackManager stack = AppContextHolder.instance;
        // Stops the manager before the base teardown, then removes each registration made in
        // initData.
        stack.stop();
        super.onDestroy();
        stack.downloadCallbacks.remove(this);
        stack.musicTasks.remove(this);
        ActivityHolder holder = this.activityHolder;
        stack.holders.remove(holder);
    }
}
