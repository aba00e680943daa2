/*
 * Sends clicks from many screens to one action per kind, each casting the stored target to its own
 * type. The actions include going back or finishing activities, play and pause on a MusicPlayer,
 * dialogs and ads, help and pro pages, and passing list-row clicks to BaseTaskAdapter. The
 * listener keeps no state beyond kind and target, and each branch does one action and returns.
 * Negative kinds also reach the default branch and do nothing.
 */
package app.player.listener;

import app.adapters.BaseTaskAdapter;
import app.dialogs.FileActionDialog;
import app.dialogs.MediaGroupDialog;
import app.dialogs.VolumeSheetController;
import app.dispatch.ActionRunnable;
import util.TimeFormat;
import helper.ActivityHelper;
import app.media.picker.HelpFragment;
import app.media.picker.LocalMediaFragment;
import app.media.picker.LocalVideoFragment;
import app.media2.HelpUrls;
import app.splitter.AdShowHelper;
import app.ui.listener.ResultRunnable;
import audio.util.AppUtils;
import recorder.ActivityRunnable;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dorvirix.musiclib.view.MusicPlayer;
import com.dorvirix.recorder.VoiceRecorderActivity;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.MoreAppActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.OnlineMusicActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplitActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoToAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch.BaseActionView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch.BatchActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch.SetVolumeView;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.LocalMediaVM;

/**
 * One click listener shared by many screens. kind selects both cast and action, so kind and target
 * must be paired at construction. Kinds above 21 all reach the default branch.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                MusicPlayer musicPlayer = (MusicPlayer) target;
                // A click does nothing until a data id is set and the player is prepared; after
                // that it toggles play and pause according to isPlaying.
                if (!TextUtils.isEmpty(musicPlayer.dataId)) {
                    if (musicPlayer.prepared) {
                        if (musicPlayer.mediaPlayer.isPlaying()) {
                            musicPlayer.pause();
                            return;
                        } else {
                            musicPlayer.play();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                VoiceRecorderActivity voiceRecorderActivity = (VoiceRecorderActivity) target;
                voiceRecorderActivity.getClass();
                // Leaving goes through confirmExit, which is given the follow-up as an
                // ActivityRunnable instead of the activity finishing directly.
                voiceRecorderActivity.confirmExit(new ActivityRunnable(voiceRecorderActivity, 0));
                return;
            case 2:
                ((MoreAppActivity) target).finish();
                return;
            case 3:
                ((OnlineMusicActivity) target).finish();
                return;
            case 4:
                ResultActivity resultActivity = (ResultActivity) target;
                // targetView is looked up on the first click and kept for later clicks.
                View view2 = resultActivity.targetView;
                if (view2 == null) {
                    resultActivity.targetView = resultActivity.findViewById(R.id.fb_ad);
                }
                // The result action is passed to showAdThen as a callback, so it runs from that
                // call instead of here.
                resultActivity.showAdThen(new ResultRunnable(resultActivity, 1));
                return;
            case 5:
                ((SpleeterPreviewActivity) target).finish();
                return;
            case 6:
                ((SplitActivity) target).onBackPressed();
                return;
            case 7:
                ((TaskTracksActivity) target).finish();
                return;
            case 8:
                ((TrackEditActivity) target).onBackPressed();
                return;
            case 9:
                // Stores false under the k_first_edit_track key, then hides the target view at
                // once.
                AppUtils.saveBoolean("k_first_edit_track", false);
                ((View) target).setVisibility(View.GONE);
                return;
            case 10:
                ((TrimAudioActivity) target).onBackPressed();
                return;
            case 11:
                VideoPreviewActivity videoPreviewActivity = (VideoPreviewActivity) target;
                videoPreviewActivity.getClass();
                // The action is passed to showInterstitial with a placement key and runs from that
                // helper's callback.
                AdShowHelper.showInterstitial(videoPreviewActivity, "vremover_play_back", new ActionRunnable(videoPreviewActivity, 19));
                return;
            case 12:
                ((VideoToAudioActivity) target).onBackPressed();
                return;
            case 13:
                ((BatchActivity) target).onBackPressed();
                return;
            case 14:
                // The cast is to SetVolumeView, but only BaseActionView fields are used: the
                // listener receives the view's own action.
                BaseActionView baseActionView = (SetVolumeView) target;
                baseActionView.listener.onAction(baseActionView.action);
                return;
            case 15:
                BaseTaskAdapter baseTaskAdapter = (BaseTaskAdapter) target;
                baseTaskAdapter.getClass();
                // The tag under this id should hold the row's RecyclerView.ViewHolder; any other
                // tag, or none, turns the click into a no-op.
                Object tag = view.getTag(2131362040);
                if (tag instanceof RecyclerView.ViewHolder) {
                    RecyclerView.ViewHolder baseViewHolder = (RecyclerView.ViewHolder) tag;
                    int bindingAdapterPosition = baseViewHolder.getBindingAdapterPosition();
                    // Drops NO_POSITION (-1) and any position past the current list, such as
                    // position 5 when itemCount is 5, before the item is looked up.
                    if (bindingAdapterPosition != -1 && bindingAdapterPosition < baseTaskAdapter.getItemCount()) {
                        baseTaskAdapter.dispatchChildClick(view, baseViewHolder, bindingAdapterPosition, baseTaskAdapter.getCurrentList().get(bindingAdapterPosition));
                        return;
                    }
                    return;
                }
                return;
            case 16:
                MediaGroupDialog mediaGroupDialog = (MediaGroupDialog) target;
                BottomSheetDialog bottomSheetDialog = mediaGroupDialog.dialog;
                // Dismisses only while the dialog is showing, so a click on a closed dialog does
                // nothing.
                if (bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                    return;
                }
                return;
            case 17:
                ((EditText) ((FileActionDialog) target).dialog).setText("");
                return;
            case 18:
                // Opens the pro page and passes a source tag that names this banner.
                ActivityHelper.openProPage(((VolumeSheetController) target).activity, "ApProBanner");
                return;
            case 19:
                ((HelpFragment) target).getClass();
                Context context = view.getContext();
                String string = ((HelpFragment) target).getString(R.string.help_title);
                Context context2 = view.getContext();
                int i14 = HelpUrls.mode;
                // The help URL gets the language of the locale from TimeFormat.getLocale appended
                // as its lang query value.
                ActivityHelper.openWebPage(context, string,
                        "https://static.vendor.example/removevocal/help/gp_index.html?lang="
                        .concat(TimeFormat.getLocale(context2).getLanguage()));
                return;
            case 20:
                LocalMediaFragment localMediaFragment = (LocalMediaFragment) target;
                // Each click builds a new MediaGroupDialog from the fragment's activity and view
                // model and shows it; the view model must be a LocalMediaVM.
                new MediaGroupDialog(localMediaFragment.getActivity(), (LocalMediaVM) localMediaFragment.viewModel).dialog.show();
                return;
            case 21:
                // Hands the fragment to a static helper.
                LocalVideoFragment.requestPermissionsFor((LocalVideoFragment) target);
                return;
            default:
                return;
        }
    }
}
