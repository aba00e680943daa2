package ui;

import app.core.MathUtils;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.media3.ui.N_2;
import androidx.media3.ui.TrackSelectionView;

import com.dotacamp.ratelib.RateDialogActivity;
import com.google.common.collect.ImmutableList;
import com.dorvirix.feedbacklib.activity.ConversationActivity;
import com.dorvirix.feedbacklib.activity.MessageActivity;
import com.dorvirix.musiclib.ui.MusicListActivity;

import dialog.DialogController;

import media.MediaFormat;
import media.TrackGroup;
import media.TrackSelection;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One listener for several screens, chosen by kind: 0 rating, 1 music list, 2 track selection, 3
 * dialog buttons, 4 conversation, anything else message. Target must match the kind or the cast
 * throws.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The tag must hold an Integer; a null tag fails on unboxing.
                int rating = (Integer) view.getTag();
                RateState rateState = RateDialog.rateState;
                RateDialogActivity activity = (RateDialogActivity) this.target;
                Context appContext = activity.getApplicationContext();
                // Stores version, time and a count raised by one. RateState.shouldShow reads these
                // to space out later prompts.
                MathUtils.put(appContext, "rate_feedback_version", rateState.version);
                MathUtils.put(appContext, "rate_feedback_time", System.currentTimeMillis());
                MathUtils.put(appContext, "rate_feedback_count",
                        ((Integer) MathUtils.get(appContext, "rate_feedback_count", 0)).intValue() + 1);
                Runnable onRated = rateState.onRated;
                if (onRated != null) {
                    onRated.run();
                }
                // Finishes first. reportRating sends an event only when a callback is set.
                activity.finish();
                rateState.reportRating(rating);
                return;
            case 1:
                ((MusicListActivity) this.target).finish();
                return;
            case 2:
                TrackSelectionView selectionView = (TrackSelectionView) this.target;
                CheckedTextView disableText = selectionView.c;
                HashMap selectionOverrides = selectionView.g;
                if (view == disableText) {
                    selectionView.l = true;
                    selectionOverrides.clear();
                } else if (view == selectionView.d) {
                    selectionView.l = false;
                    selectionOverrides.clear();
                } else {
                    selectionView.l = false;
                    Object tag = view.getTag();
                    // A null tag throws here, before the cast.
                    tag.getClass();
                    N_2 trackTag = (N_2) tag;
                    MediaFormat mediaFormat = trackTag.a;
                    TrackGroup mediaGroup = mediaFormat.trackGroup;
                    TrackSelection group = (TrackSelection) selectionOverrides.get(mediaGroup);
                    int trackIndex = trackTag.b;
                    // First pick in this group. When i is false, overrides of other groups are
                    // dropped first.
                    if (group == null) {
                        if (!selectionView.i && selectionOverrides.size() > 0) {
                            selectionOverrides.clear();
                        }
                        selectionOverrides.put(mediaGroup, new TrackSelection(mediaGroup, ImmutableList.of(Integer.valueOf(trackIndex))));
                    } else {
                        // Copied because selections are built with ImmutableList.of, which can't
                        // be changed.
                        ArrayList trackList = new ArrayList(group.trackIndices);
                        CheckedTextView checkTextView = (CheckedTextView) view;
                        boolean isChecked = checkTextView.isChecked();
                        boolean isTrackSupported = selectionView.h && mediaFormat.adaptiveSupported;
                        boolean allowOverride = isTrackSupported || (selectionView.i && selectionView.f.size() > 1);
                        // A checked row is removed only when allowOverride holds. Removing the
                        // last index drops the group's entry, so no empty selection is stored.
                        if (isChecked && allowOverride) {
                            trackList.remove(Integer.valueOf(trackIndex));
                            if (trackList.isEmpty()) {
                                selectionOverrides.remove(mediaGroup);
                            } else {
                                selectionOverrides.put(mediaGroup, new TrackSelection(mediaGroup, trackList));
                            }
                        } else if (!isChecked) {
                            // An unchecked row is added to the list when adaptive selection
                            // applies. Otherwise it replaces the group's selection on its own.
                            if (isTrackSupported) {
                                trackList.add(Integer.valueOf(trackIndex));
                                selectionOverrides.put(mediaGroup, new TrackSelection(mediaGroup, trackList));
                            } else {
                                selectionOverrides.put(mediaGroup, new TrackSelection(mediaGroup, ImmutableList.of(Integer.valueOf(trackIndex))));
                            }
                        }
                    }
                }
                // Runs after every branch.
                selectionView.a();
                return;
            case 3:
                DialogController dialogController = (DialogController) this.target;
                Message message = null;
                if (view == dialogController.positiveButton && dialogController.positiveMessage != null) {
                    // Sends a copy, so the stored message can be sent again on a later click.
                    message = Message.obtain(dialogController.positiveMessage);
                } else if (view == dialogController.negativeButton && dialogController.negativeMessage != null) {
                    message = Message.obtain(dialogController.negativeMessage);
                } else if (view == dialogController.neutralButton && dialogController.neutralMessage != null) {
                    message = Message.obtain(dialogController.neutralMessage);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Message 1 with the dialog goes out after any click, even when the button has no
                // message.
                dialogController.handler.obtainMessage(1, dialogController.dialog).sendToTarget();
                return;
            case 4:
                ((ConversationActivity) this.target).finish();
                return;
            default:
                ((MessageActivity) this.target).finish();
        }
    }
}
