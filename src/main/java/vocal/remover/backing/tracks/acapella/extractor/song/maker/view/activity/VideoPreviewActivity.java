/*
 * Previews one media item passed in the "k_data" extra, playing its path in a CommonVideoView with
 * the toolbar titled from "k_title" or the file name. Paths starting with "http" count as remote,
 * which shows the loading view and hides the options menu. Local items get delete, share, rename,
 * more and detail actions, and the back press first goes through an ad placement that was
 * preloaded in initViews. Pause and resume follow the view's pausedByUser flag, and onDestroy
 * drops audio focus, the player and pending handler work.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.dispatch.ActionRunnable;

import util.TimeFormat;

import app.player.listener.ViewClickListener;

import app.splitter.PlacementManager;

import app.core.MathUtils;

import app.dialogs.FileActionDialog;

import helper.ActivityHelper;

import app.action.SourceAction;

import app.download2.FileUtils;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.CommonVideoView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class VideoPreviewActivity extends BaseActivity<BaseViewModel> {
    public static final int DEFAULT_INDEX = 0;
    public CommonVideoView videoView;
    public SourceItem sourceItem;
    public boolean isRemote;
    public FileActionDialog fileActionDialog;

    @Override
    public final void initEvents() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.m_video_preview;
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initViews() {
        this.videoView = findViewById(R.id.video_view);

        // Obtaining the item passed in for the preview
        this.sourceItem = getIntent().getParcelableExtra("k_data");

        // Without an item nothing can be played, so the screen closes before any view is set up.
        if (null == this.sourceItem) {
            finish();
            return;
        }

        final String path = sourceItem.getPath();
        isRemote = path.startsWith("http");

        // Only video paths get a fixed 260 dp player height; audio keeps the layout's height.
        if (TimeFormat.isVideo(path)) {
            // Fixed height for video sources
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            if (null != params) {
                params.height = (int) TimeFormat
                        .dpToPx(videoView.getContext(), 260f);
            }
        }

        videoView.playUrl(path, sourceItem.getDuration());

        String title = getIntent().getStringExtra("k_title");
        // Falls back to the file name without its extension when no title was passed.
        if (TextUtils.isEmpty(title)) {
            title = FileUtils
                    .getFileNameWithoutExtension(path);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(title);
        toolbar.setNavigationOnClickListener(new app.player.listener.ViewClickListener(this, 11));

        // 路径开头是http时显示加载中
        if (isRemote) {
            videoView.loadingView.setVisibility(View.VISIBLE);
        }

        // Preloads the placement that onBackPressed shows.
        PlacementManager.preload(this, "vremover_play_back");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result from a screen opened here is passed up to this activity's caller,
        // and the preview closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back does not close the screen directly; the placement is shown first, and then the
        // runnable runs.
        PlacementManager.showThen(this, "vremover_play_back", new ActionRunnable(this, 19));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // 如果处于远程，直接不显示菜单
        if (isRemote) {
            return false;
        }

        int menuId;
        final String path = sourceItem.getPath();

        // Video paths get the video menu and every other path gets the audio menu.
        if (TimeFormat.isVideo(path)) {
            menuId = R.menu.video_preview;
        } else {
            menuId = R.menu.audio_preview;
        }
        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        CommonVideoView view = this.videoView;
        // Audio focus is given up before the player is released, and the request is nulled so it
        // is not abandoned twice.
        AudioManager manager = view.audioManager;
        if (manager != null) {
            AudioFocusRequest request = view.audioFocusRequest;
            if (request != null) {
                manager.abandonAudioFocusRequest(request);
                view.audioFocusRequest = null;
            }
        }
        ActivityHelper player = view.player;
        if (player != null) {
            player.release();
        }
        // Removing all pending callbacks and messages keeps queued view work from running after
        // the activity is gone.
        view.handler.removeCallbacksAndMessages(null);
        view.audioManager = null;
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Guards against a menu tap after initViews closed the screen for a missing item.
        if (sourceItem == null) return true;
        int itemId = item.getItemId();
        final String filePath = sourceItem.getPath();
        if (itemId == R.id.menu_delete) {
            Dialog dialog = MathUtils.createDeleteDialog(this, filePath);
            if (dialog != null) {
                dialog.show();
            }
        } else if (itemId == R.id.menu_share) {
            List<String> pathArray = new ArrayList<>(1);
            pathArray.add(filePath);
            ActivityHelper.shareFiles(this, pathArray, "video/*");
        } else if (itemId == R.id.menu_rename) {
            ActivityHelper.renameFile(this, sourceItem);
        } else if (itemId == R.id.menu_more) {
            // Created on first use and reused for later "more" taps.
            if (fileActionDialog == null) {
                fileActionDialog = new FileActionDialog(0);
            }
            fileActionDialog.showMoreMenu(this, sourceItem);
        } else if (itemId == R.id.menu_detail) {
            SourceAction action = new SourceAction();
            action.action = 6;
            ArrayList<SourceItem> sourceItems = new ArrayList<>(1);
            sourceItems.add(sourceItem);
            action.execute(this, sourceItems);
        }

        return true;
    }

    @Override
    public final void onPause() {
        // Lets the view pause playback and mark the pause, so that onResume resumes only in that
        // case.
        videoView.pauseByUser();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only when the pause came from onPause, then clears the flag.
        if (videoView.pausedByUser) {
            videoView.player.resume();
            videoView.pausedByUser = false;
        }
    }
}
