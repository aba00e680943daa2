/*
 * Previews one track, passed in the intent as either a catalogue item or a download task, with a
 * player and download and play controls, and shows ads through the app's ad helpers. onCreate
 * resolves the entry, wires the controls, registers for download queue changes and, when an
 * ActivityHolder exists, sets up a banner area. updateControls maps the track's download state to
 * the one control that is visible, and onQueueChanged reruns it on each queue change. Back presses
 * go through exitPreview, which may show a reward ad first. onStop pauses playback, and onDestroy
 * releases the player and unregisters.
 */
package com.dorvirix.musiclib.ui;

import app.dispatch.ActionRunnable;

import app.cache.DownloadManager;
import app.cache.QueueChangeListener;

import app.listeners.BillingClientWrapper;
import app.listeners.MusicPreviewClickListener;

import text.Strings;

import app.splitter.AdHelper;

import app.ads.AdListenerAdapter;

import app.chord.view.ActivityHolder;
import app.chord.view.RewardAdListener;

import app.download2.AppExecutors;
import app.player.listener.MusicPlayerRunnable;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;

import com.dorvirix.mediation.sdk.distribution.AdLog;
import com.dorvirix.musiclib.R;
import com.dorvirix.musiclib.view.MusicPlayer;

import java.util.ArrayList;

import app.core.AppContextHolder;

import app.model.DownloadTask;
import app.model.MusicEntry;
import app.model.MusicItem;

public class MusicPreviewActivity extends BaseActivity implements QueueChangeListener{

    public static final int DEFAULT_ID = 0;

    /**
     * Id of the track being shown, used to look up its download task.
     */
    public int currentId;
    public MusicItem musicItem;
    public MusicPlayer player;
    public BillingClientWrapper controls;

    /**
     * The extra key follows the entry's runtime type, matching what onCreate reads. An entry that
     * is neither a MusicItem nor a DownloadTask launches nothing.
     */
    public static void launch(ActivityResultLauncher<Intent> resultLauncher, Context context, MusicEntry entry) {
        String key;
        if (entry instanceof MusicItem) {
            key = "musicItem";
        } else if (entry instanceof DownloadTask) {
            key = "downloadTask";
        } else {
            return;
        }
        Intent intent = new Intent(context, MusicPreviewActivity.class);
        intent.putExtra(key, entry);
        resultLauncher.launch(intent);
    }

    /**
     * Looks the id up among queued tasks first, then among completed ones, and no task gives
     * status 0. Status 0 shows only the download button and status 4 only the play button. Any
     * other value shows progress with both buttons unclickable; a queued task in state 2 is one
     * example.
     */
    public static void updateControls(BillingClientWrapper controls, int id) {
        DownloadManager manager = DownloadManager.INSTANCE;
        DownloadTask task = (DownloadTask) manager.queueTasks.get(id);
        if (task == null) {
            task = (DownloadTask) manager.completedTasks.get(id);
        }
        final int status = task == null ? 0 : task.state;
        if (0 == status) {
            ((View) controls.playView).setClickable(false);
            ((View) controls.downloadView).setClickable(true);
            ((View) controls.playView).setVisibility(View.INVISIBLE);
            ((View) controls.progressView).setVisibility(View.INVISIBLE);
            ((View) controls.downloadView).setVisibility(View.VISIBLE);
        } else if (4 == status) {
            ((View) controls.playView).setClickable(true);
            ((View) controls.downloadView).setClickable(false);
            ((View) controls.playView).setVisibility(View.VISIBLE);
            ((View) controls.progressView).setVisibility(View.INVISIBLE);
            ((View) controls.downloadView).setVisibility(View.INVISIBLE);
        } else {
            ((View) controls.playView).setClickable(false);
            ((View) controls.downloadView).setClickable(false);
            ((View) controls.playView).setVisibility(View.INVISIBLE);
            ((View) controls.progressView).setVisibility(View.VISIBLE);
            ((View) controls.downloadView).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onQueueChanged() {
        updateControls(controls, currentId);
    }

    /**
     * The holder comes from AppContextHolder.manager.holders, and with none the activity just
     * finishes. Otherwise every ad check must pass before a reward ad is loaded, with the
     * ActionRunnable handed to RewardAdListener, and then shown on the holder's activity. Any
     * failed check finishes the activity at once.
     */
    public final void exitPreview() {
        ArrayList holders = AppContextHolder.manager.holders;
        ActivityHolder holder;
        if (holders.isEmpty()) {
            holder = null;
        } else {
            holder = (ActivityHolder) Strings.pick(1, holders);
        }
        if (holder == null) {
            finish();
            return;
        }
        final MusicPreviewActivity the = this;
        ActionRunnable runnable = new ActionRunnable(the, 1);
        if (TextUtils.isEmpty(null)
                || !AdHelper.isAdAvailable(null)
                || !AdLog.isPlacementLoaded(null)
                || AdLog.isPlacementShown(null)) {
            finish();
            return;
        }
        AdHelper.loadAd(null, new RewardAdListener(holder, runnable));
        AdHelper.showAd(holder.activity, null, null);
    }

    @Override
    public final void onBackPressed() {
        exitPreview();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_preview);

        Intent intent = getIntent();

        // A download task takes precedence and a music item is the fallback; with neither, the
        // activity finishes.
        DownloadTask downloadTask = intent.getParcelableExtra("downloadTask");
        MusicEntry musicEntry = downloadTask;
        if (musicEntry == null) {
            musicItem = intent.getParcelableExtra("musicItem");
            if (musicItem == null) {
                finish();
                return;
            }
            currentId = musicItem.id;
            DownloadManager manager = DownloadManager.INSTANCE;
            // A completed download with the same id replaces the item, so title, path and duration
            // come from the task whenever one exists.
            musicEntry = (DownloadTask) manager.completedTasks.get(currentId);
            if (musicEntry == null) {
                musicEntry = musicItem;
            }
        } else {
            currentId = downloadTask.id;
        }
        final String title = musicEntry.getTitle();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new MusicPreviewClickListener(this, 2));
        setTitle(title);

        player = findViewById(R.id.player);
        player.setData(musicEntry.getPath(), musicEntry.getDuration());

        controls = new BillingClientWrapper(findViewById(R.id.rl));
        ((View) controls.downloadView).setOnClickListener(new MusicPreviewClickListener(this, 0));
        ((View) controls.playView).setOnClickListener(new MusicPreviewClickListener(this, 1));

        DownloadManager manager = DownloadManager.INSTANCE;
        // Registering before the first update means later queue changes refresh the controls;
        // onDestroy removes the registration.
        manager.changeListeners.add(this);
        updateControls(controls, currentId);

        ArrayList holders = AppContextHolder.manager.holders;
        ActivityHolder holder;
        if (holders.isEmpty()) {
            holder = null;
        } else {
            holder = (ActivityHolder) Strings.pick(1, holders);
        }
        // Without a holder the banner area is left empty.
        if (holder == null) {
            return;
        }
        FrameLayout frameLayout = findViewById(R.id.bannerGroup);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = 17;
        ImageView imageView = new ImageView(frameLayout.getContext());
        imageView.setImageResource(2131231032);
        frameLayout.addView(imageView, layoutParams);

        // With ads enabled, the pid is preloaded and an ad load starts with a listener that
        // receives bannerGroup.
        if (!AdHelper.isAdDisabled()) {
            String pid = "vremover_play_back";
            boolean empty = TextUtils.isEmpty(pid);
            vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity activity = holder.activity;
            if (!empty) {
                AdLog.preload(activity, pid);
                AdHelper.loadAd(pid, new AdListenerAdapter(1, holder, frameLayout));
            }
            if (!TextUtils.isEmpty(null)) {
                AdHelper.showBanner(activity, null);
            }
        }
    }

    @Override
    public final void onDestroy() {
        MusicPlayer player = this.player;
        // Progress updates stop first so the runnable no longer touches a player that is being
        // released.
        if (player != null && player.mediaPlayer != null) {
            player.handler.removeCallbacks(player.progressRunnable);
            if (player.prepared) {
                // prepared is cleared before the release is queued, so onStop and any other check
                // of prepared stop using this player.
                player.prepared = false;
                // release the player off the main thread
                AppExecutors.INSTANCE.execute(new MusicPlayerRunnable(player, 0));
            }
        }
        // This removal also runs when onCreate finished early and never registered.
        DownloadManager.INSTANCE.changeListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        MusicPlayer player = this.player;
        if (player != null) {
            MediaPlayer mediaPlayer = player.mediaPlayer;
            // Clicking the play button is tried first. performClick returns false when the button
            // has no click listener, and only then is pause called directly.
            if (mediaPlayer != null && player.prepared && mediaPlayer.isPlaying() && !player.playButton.performClick()) {
                player.pause();
            }
        }
        super.onStop();
    }
}
