/*
 * Previews a video alongside a jump-cut waveform strip, lets the user choose an output format and
 * file name, and queues a ConvertRunnable over the chosen time range. onCreate resolves the source
 * path from the "path" extra or from paths carried by the intent, binds the views and listeners,
 * and starts the video from zero. The play button keeps the video and the strip in step: it either
 * pauses both, or aligns the indicator with a section and posts a scroll message to the strip's
 * playback handler. Saving hands the source path, output path and startTime/endTime range to the
 * shared SplitSession, then opens the task list.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import app.media2.Analytics;

import recorder.ActionClickListener;

import app.task2.SplitSession;

import app.core.TaskHelper;

import app.chord.view.PermissionHelper;

import app.ui.listener.VideoToAudioListener;
import app.ui.listener.VideoToAudioPlaybackListener;
import app.ui.listener.ComponentHolder;

import app.media2.AppInfo;
import app.media2.PermissionChecker;

import app.task2.TaskHolder;
import app.task2.ConvertRunnable;

import app.push2.PushHolder;

import app.download2.FileUtils;

import app.listeners.BillingClientWrapper;

import app.player.listener.ViewClickListener;

import chooser.ChooserDialog;

import helper.ActivityHelper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads2.HashCombiner;

import dialog.ActivityDialogBuilder;

import java.util.ArrayList;

import waveform.CutSection;
import waveform.JumpCutListener;
import waveform.WaveformState;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.VideoJumpCutView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.JumpCutPlaybackHandler;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.JumpCutTrackFinder;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.videoview.CommonVideoView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class VideoToAudioActivity extends BaseEditActivity<BaseViewModel> implements View.OnClickListener {
    /**
     * Index into formats that picks the initial extension; 0 selects "mp3".
     */
    public static final int DEFAULT_FORMAT_INDEX = 0;

    public VideoJumpCutView jumpCutView;
    public CommonVideoView videoView;

    public TextView formatView;

    public TextView titleView;

    public ImageView playButton;

    public EditText nameEdit;

    public TextView durationView;

    /**
     * Extension chosen in onCreate; saving reads formatView's text instead, so this field is not
     * what decides the output type.
     */
    public String extension;
    public String[] formats;

    public String filePath;
    /**
     * Bounds of the range to convert, divided by 1000 into floats when the conversion is queued;
     * onCreate does not set them.
     */
    public long startTime;
    public long endTime;
    /**
     * Passed to the format chooser as the preselected entry in formats.
     */
    public int formatIndex;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_audio_to_audio;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without every audio permission the activity closes before any view is bound.
        if (!PermissionHelper.hasAllPermissions(this,
                PermissionChecker.audioPermissions())) {
            finish();
            return;
        }
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        // With no "path" extra, the first path the intent carries is used, and a fixed label is
        // logged with flag 1 if a path was found or 0 if not.
        if (TextUtils.isEmpty(filePath)) {
            SplashActivity.launchConsentFlow(this);
            ArrayList list = ActivityHelper.getPathsFromIntent(this, intent, false);
            filePath = list.isEmpty() ? null : (String) list.get(0);
            Analytics.logOpenBySystem(TextUtils.isEmpty(filePath) ? 0 : 1, "提取音轨", filePath);
        }
        // An empty result or an unsupported file ends the activity, so all later code can rely on
        // a non-empty, supported filePath.
        if (TextUtils.isEmpty(filePath) || !HashCombiner.isSupportedFile(filePath)) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(2131886788);
        toolbar.setNavigationOnClickListener(new ViewClickListener(this, 12));
        videoView = findViewById(R.id.video_view);
        jumpCutView = findViewById(R.id.jump_cut_view);
        playButton = findViewById(R.id.play_image);
        titleView = findViewById(R.id.sample_file_name);
        formatView = findViewById(R.id.format_view);
        durationView = findViewById(R.id.duration_text);
        nameEdit = findViewById(R.id.file_name_edit);
        findViewById(R.id.save_button).setOnClickListener(this);
        formatView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // Reuses the loaded video when the path is unchanged, otherwise starts it from the beginning.
        if (filePath != null) {
            if (filePath.equals(videoView.url)) {
                videoView.seekTo(0L, true);
            } else {
                videoView.playUrl(filePath, 0L);
            }
        }
        // The video's own bottom bar is hidden; playback is driven through playButton and onClick
        // instead.
        videoView.bottomBarLayout.setVisibility(View.INVISIBLE);
        videoView.setOnStateChangedListener(new VideoToAudioPlaybackListener(this));
        // The strip gets the same path as the player, so both work over the same media.
        jumpCutView.setVideoPath(filePath);
        jumpCutView.setPreviewAll();
        jumpCutView.setOnIndicatorChangedListener(new ComponentHolder(this, 3));
        jumpCutView.setOnSectionChangedListener(new VideoToAudioListener(this));
        // Order matters: DEFAULT_FORMAT_INDEX and formatIndex are positions in this array.
        formats = new String[]{"mp3", "wav", "aac"};
        extension = formats[DEFAULT_FORMAT_INDEX];
        String str = "." + extension;
        formatView.setText(str);
        // The suggested name is the source's base name run through uniqueFilePath with the new
        // extension and then stripped again, so for "/sdcard/clip.mp4" the inputs are "clip" and
        // ".mp3" and the box shows only the name part of the result.
        nameEdit.setText(FileUtils.getFileNameWithoutExtension(AppInfo.uniqueFilePath(FileUtils.getFileNameWithoutExtension(filePath), str, false)));
        // Attaches a tip keyed "v2a_format" to the format view and shows it there.
        BillingClientWrapper formatTip = new BillingClientWrapper(this);
        formatTip.addTip("v2a_format", R.id.format_view, R.string.billing_subscribe_desc_v1, 1);
        formatTip.showFor(formatView);
    }

    @Override
    public final void initData() {
    }

    

    @Override
    public final void initViews() {
    }

    

    @Override
    public final void initEvents() {
    }

    

    @Override
    public final void onPause() {
        // Playback is paused whenever the activity leaves the foreground.
        if (videoView != null) {
            videoView.pauseByUser();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Teardown order: audio focus is abandoned and its request cleared, the player released,
        // pending handler messages dropped and the audio manager reference cleared, all before
        // super.onDestroy.
        if (videoView != null) {
            AudioManager audioManager = videoView.audioManager;
            if (audioManager != null) {
                AudioFocusRequest request = videoView.audioFocusRequest;
                if (request != null) {
                    audioManager.abandonAudioFocusRequest(request);
                    videoView.audioFocusRequest = null;
                }
            }
            ActivityHelper player = videoView.player;
            if (player != null) {
                player.release();
            }
            videoView.handler.removeCallbacksAndMessages(null);
            videoView.audioManager = null;
        }
        // The strip's waveform timeline is released as well, if one was created.
        if (jumpCutView != null) {
            WaveformState state = jumpCutView.timeline;
            if (state != null) {
                state.release();
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back does not leave at once: it shows a confirmation dialog, whose negative button just
        // dismisses it.
        showDialog(new ActivityDialogBuilder(this).setMessage(2131886251)
                .setPositiveButton(R.string.delete, new ActionClickListener(this, 2))
                .setNegativeButton(R.string.cancel, null)
                .create());
    }

    /**
     * Private wrapper so the static helper below can reach the default back behaviour that
     * onBackPressed replaces with the dialog.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.play_image) {
            if (id == R.id.format_view) {
                // The chooser opens with formatIndex preselected and reports back through a
                // VideoToAudioListener; it is shown only if its dialog exists and is not already
                // visible.
                ChooserDialog chooserDialog = new ChooserDialog(this, new PushHolder(getString(2131886576), formats, formatIndex), null);
                chooserDialog.listener = new VideoToAudioListener(this);
                Dialog dialog = chooserDialog.dialog;
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            } else if (id == R.id.save_button) {
                // The output path is built from the edit text plus the format label, e.g. "clip"
                // and ".mp3", so the label doubles as the extension.
                String str = nameEdit.getText().toString();
                String str2 = formatView.getText().toString();
                String filePath = AppInfo.uniqueFilePath(str, str2, false);
                SplitSession session = TaskHolder.session;
                session.start(1, this.filePath, ".aac");
                // Range bounds go in as floats divided by 1000, e.g. startTime 12500 becomes
                // 12.5f; the runnable is handed to runWhenStorageFree only after session.start.
                session.runWhenStorageFree(new ConvertRunnable(session, this.filePath, filePath, startTime / 1000.0F, endTime / 1000.0F));
                ActivityHelper.showTasks(this);
            }
        } else if (videoView.player.isPlaying()) {
            videoView.pauseByUser();
            Handler handler = jumpCutView.scrollHandler;
            if (handler != null) {
                handler.removeMessages(1);
            }
        } else {
            long jPosition = videoView.getCurrentPosition();
            long sectionStartTime = jumpCutView.getSectionStartTime();
            // Past the section end the video restarts at the section start: with start 2000,
            // duration 5000 and position 8000, 8000 > 7000, so it seeks to 2000; otherwise it
            // seeks in place.
            if (jPosition > jumpCutView.getSectionDuration() + sectionStartTime) {
                videoView.seekTo(jumpCutView.getSectionStartTime(), true);
            } else {
                videoView.seekTo(jPosition, true);
            }
            videoView.seekTo(videoView.getCurrentPosition(), true);
            VideoJumpCutView cutView = jumpCutView;
            // The target section depends on the view's mode; if none is found, only the seek above
            // happens and the strip is left as it is.
            CutSection section = JumpCutTrackFinder.findTargetTrack(cutView.sectionList, cutView.mode);
            if (section != null) {
                // Records whether the indicator already lies within the section; it decides how
                // the indicator moves here and later sets the handler's pinned flag.
                boolean inside = section.bounds.contains((Rect) cutView.indicator.primary);
                VideoJumpCutView.Mode mode = cutView.mode;
                Rect bounds = section.bounds;
                // Moves the indicator onto the section, or scrolls the sections so the indicator sits in the middle.
                if (mode == VideoJumpCutView.Mode.NORMAL && !inside) {
                    TaskHelper indicator = cutView.indicator;
                    indicator.moveTo(bounds.left, ((Rect) indicator.primary).top);
                } else {
                    ArrayList sections = cutView.sectionList.tracks;
                    if (mode == VideoJumpCutView.Mode.CUT && (sections == null || sections.isEmpty())) {
                        // Indicator and timeline shift by the same offset so they stay aligned,
                        // e.g. width 1080 gives center 540, and an indicator left of 300 gives
                        // offset 240.
                        int center = cutView.getWidth() / 2;
                        Rect indicatorBounds = (Rect) cutView.indicator.primary;
                        int offset = center - indicatorBounds.left;
                        indicatorBounds.offset(offset, 0);
                        cutView.timeline.shift(offset);
                    } else {
                        // The indicator goes to the middle and the section is laid out from there;
                        // every other section is deselected and shifted by the same offset, and so
                        // is the timeline, keeping their relative positions, e.g. indicator left
                        // 540 and section left 700 give offset -160.
                        cutView.indicator.moveTo(cutView.getWidth() / 2, ((Rect) cutView.indicator.primary).top);
                        int left = ((Rect) cutView.indicator.primary).left;
                        int offset = left - bounds.left;
                        section.layout(left, bounds.top, section.width + left, bounds.bottom);
                        if (sections != null) {
                            for (CutSection other : (ArrayList<CutSection>) sections) {
                                if (!other.equals(section)) {
                                    other.selected = false;
                                    other.shift(offset);
                                }
                            }
                        }
                        cutView.timeline.shift(offset);
                    }
                }
                // After redrawing, the listener gets the indicator's new time with the flag set to
                // true.
                cutView.invalidate();
                JumpCutListener listener = cutView.indicatorListener;
                if (listener != null) {
                    long indicatorTime = cutView.getIndicatorTime();
                    ((ComponentHolder) listener).onIndicatorChanged(indicatorTime, true);
                }
                // The handler is created once per view and reused on later play presses.
                if (cutView.scrollHandler == null) {
                    cutView.scrollHandler = new JumpCutPlaybackHandler(cutView);
                }
                // Resets the playback handler and picks the section it starts from.
                JumpCutPlaybackHandler handler = cutView.scrollHandler;
                // Every field is reset so track state from an earlier play press does not carry
                // over.
                handler.linkedTracks = null;
                handler.currentTrack = null;
                handler.trackIndex = 0;
                handler.pinned = inside;
                handler.segmentDuration = 0L;
                handler.waveWidth = 0;
                VideoJumpCutView owner = handler.jumpCutView;
                int ordinal = owner.mode.ordinal();
                // Ordinal 0 uses the list's default track; ordinal 1 links the whole track list
                // and takes the first selected track, else the first one; any other ordinal leaves
                // currentTrack null.
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        handler.linkedTracks = owner.sectionList.tracks;
                        handler.linkedGroup = true;
                        for (int i = 0; i < handler.linkedTracks.size(); i++) {
                            CutSection candidate = (CutSection) handler.linkedTracks.get(i);
                            if (candidate.selected) {
                                handler.trackIndex = i;
                                handler.currentTrack = candidate;
                                break;
                            }
                        }
                        if (handler.currentTrack == null) {
                            ArrayList list = handler.linkedTracks;
                            if (list != null && !list.isEmpty()) {
                                handler.currentTrack = (CutSection) handler.linkedTracks.get(0);
                            }
                        }
                    }
                } else {
                    handler.currentTrack = owner.sectionList.defaultTrack;
                }
                CutSection current = handler.currentTrack;
                // With no track the timeline supplies the values, e.g. startMicros 3000000 gives
                // 3000; with a track the travel width is the track width minus the indicator
                // width, e.g. 400 - 20 = 380.
                if (current == null) {
                    WaveformState state = owner.timeline;
                    handler.segmentDuration = state.startMicros / 1000L;
                    handler.waveWidth = state.bounds.width();
                } else {
                    handler.segmentDuration = owner.getSectionDuration2(current);
                    handler.waveWidth = handler.currentTrack.width - ((Rect) owner.indicator.primary).width();
                }
                Handler messageHandler = cutView.scrollHandler;
                // Posts message what=1 with arg1 50 after a 50 ms delay; pausing removes this same
                // what value.
                Message message = messageHandler.obtainMessage();
                message.what = 1;
                message.arg1 = 50;
                messageHandler.sendMessageDelayed(message, 50);
            }
        }
    }

    /**
     * Static entry point that lets code holding the activity run the default back behaviour.
     */
    public static void callSuperOnBackPressed(VideoToAudioActivity activity) {
        activity.superOnBackPressed();
    }
}
