/*
 * Routes three kinds of UI callbacks (list item actions, LiveData observations and window insets)
 * through one class, where the int kind fixed at construction decides how target is cast and which
 * branch runs. One instance implements all three listener interfaces, so it can be passed wherever
 * any of them is expected. Item actions open a progress dialog, a settings screen or a tool screen
 * for directory, setting and tool rows. Observations toggle a popup view, refresh list adapters or
 * fill a purchase subtitle. Inset handling pads the view the same way for every kind.
 */
package app.subtitle.cea608;

import app.dispatch.SwitchRunnable;

import app.common.DualResult;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.adapters.LabelPair;
import app.adapters.OnItemActionListener;

import app.media.picker.AudioListFragment;
import app.media.picker.TaskTrackListFragment;
import app.media.picker.ToolsFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.dorvirix.billing.ManageProfessionalActivity;

import dialog.ActivityDialogBuilder;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.download2.AppExecutors;

import app.launcher.ToolIntents;

import helper.ActivityHelper;

import app.core.TaskHelper;

import app.media2.Globals;

import app.media.picker.ClickAction;
import app.media.picker.ObservingFragment;
import app.media.picker.DirectoryPickerFragment;
import app.media.picker.SettingFragment;

import donate.billing.PurchaseDetails;

import toolkit.ToolItem;

import recorder.ActionClickListener;
import recorder.ConfirmClickListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ToolsFragmentVM;

/** Shared callback implementation; {@code kind} selects which target and action apply. */
public final class CallbackAdapter implements Observer, OnItemActionListener, OnApplyWindowInsetsListener {

    /**
     * Branch selector read by onItemAction and onChanged. onItemAction handles 2 and 5 and sends
     * any other value to its tool branch; onChanged handles 1, 3 and 4 and sends any other value
     * to its purchase branch; onApplyWindowInsets ignores it.
     */
    public final int kind;

    /**
     * The owner the callbacks act on, stored as Object and cast inside each branch; its runtime
     * type must match what the branch for kind expects, or the cast throws ClassCastException.
     */
    public final Object target;

    /**
     * Argument order is target first, kind second, as in new CallbackAdapter(this, 0) from
     * SubtitleDecoder.
     */
    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * obj is the clicked row's item, and its type depends on kind: a Directory for 2, a LabelPair
     * for 5, a ToolItem otherwise; view and position are not read.
     */
    @Override // app.adapters.OnItemActionListener
    public final void onItemAction(View view, int position, Object obj) {
        Object owner = this.target;
        switch (this.kind) {
            case 2:
                final Directory directory = (Directory) obj;
                DirectoryPickerFragment directoryPickerFragment = (DirectoryPickerFragment) owner;
                FragmentActivity activity = directoryPickerFragment.getActivity();
                if (activity != null) {
                    // The dialog is built once and kept on the fragment, so later clicks only
                    // reset its message and show it again; setCancelable(false) blocks back-press
                    // dismissal, leaving its cancel button to close it.
                    if (directoryPickerFragment.dialog == null) {
                        directoryPickerFragment.dialog = new ActivityDialogBuilder(activity).setView(LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null)).setNegativeButton(R.string.cancel, new ActionClickListener(directoryPickerFragment, 3)).setCancelable(false).create();
                    }
                    directoryPickerFragment.dialog.setMessage(directoryPickerFragment.getString(R.string.deleting_file));
                    directoryPickerFragment.dialog.show();
                    // ready is cleared only together with showing the dialog, so both are skipped
                    // when the fragment has no activity.
                    directoryPickerFragment.ready = false;
                }
                // This runs even when getActivity() returned null, so in that case the work is
                // queued without any visible dialog.
                AppExecutors.INSTANCE.execute(new SwitchRunnable(21, directoryPickerFragment, directory));
                return;
            case 5:
                final LabelPair labelPair = (LabelPair) obj;
                SettingFragment settingFragment = (SettingFragment) owner;
                // Only two keys act; any other LabelPair key reaches the final return with no
                // effect.
                if (labelPair.key.equals("permission_notification")) {
                    final Context contextRequireContext = settingFragment.requireContext();
                    Intent intentCreateNotificationSettingsIntent = TaskHelper.createNotificationSettingsIntent(contextRequireContext);
                    // An Activity context launches for result with request code 160 so the answer
                    // returns to that activity; any other context needs FLAG_ACTIVITY_NEW_TASK,
                    // which Android requires when starting an activity from outside an Activity.
                    if (contextRequireContext instanceof Activity) {
                        ((Activity) contextRequireContext).startActivityForResult(intentCreateNotificationSettingsIntent, 160);
                        return;
                    } else {
                        intentCreateNotificationSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextRequireContext.startActivity(intentCreateNotificationSettingsIntent);
                        return;
                    }
                }
                // Same Activity-versus-other context rule as above, but launched with plain
                // startActivity, so no result is delivered back.
                if (labelPair.key.equals("permission_ignoring_batter_optimizations")) {
                    final Context context = settingFragment.getContext();
                    Intent intentCreateIgnoreBatteryOptimizationsIntent = DualResult.createIgnoreBatteryOptimizationsIntent(context);
                    if (!(context instanceof Activity)) {
                        intentCreateIgnoreBatteryOptimizationsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intentCreateIgnoreBatteryOptimizationsIntent);
                    return;
                }
                return;
            default:
                final ToolItem tool = (ToolItem) obj;
                ToolsFragment toolsFragment = (ToolsFragment) owner;
                // Tool launches are gated on Globals.instance.audioGranted; when it is false the
                // user gets the pro-not-active dialog instead.
                if (Globals.instance.audioGranted) {
                    ToolsFragmentVM toolsFragmentVM = (ToolsFragmentVM) toolsFragment.viewModel;
                    int toolId = tool.id;
                    // The launch context comes from the view model's field c, not from the
                    // fragment.
                    final Context context2 = toolsFragmentVM.c;
                    // Ids 10 and 11 open fixed destinations and get FLAG_ACTIVITY_NEW_TASK only
                    // when the context is not an Activity.
                    if (toolId == 10) {
                        Intent intentOnlineMusic = ActivityHelper.createIntent(context2, "online_music");
                        if (!(context2 instanceof Activity)) {
                            intentOnlineMusic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context2.startActivity(intentOnlineMusic);
                        return;
                    }
                    if (toolId == 11) {
                        Intent intentCreateIntent = ActivityHelper.createIntent(context2, "recorder");
                        intentCreateIntent.putExtra("autoRecorder", false);
                        intentCreateIntent.putExtra("require_result", false);
                        if (!(context2 instanceof Activity)) {
                            intentCreateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context2.startActivity(intentCreateIntent);
                        return;
                    }
                    // Every other id goes through ToolIntents.create: a null intent means nothing
                    // is launched, and a non-null one gets FLAG_ACTIVITY_NEW_TASK whatever the
                    // context type.
                    Intent intent = ToolIntents.create(context2, toolId);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context2.startActivity(intent);
                        return;
                    }
                    return;
                }
                // Without an attached activity the dialog is skipped and the click does nothing;
                // the positive button uses ConfirmClickListener(4) and the negative button only
                // dismisses.
                FragmentActivity activity2 = toolsFragment.getActivity();
                if (activity2 != null) {
                    new ActivityDialogBuilder(activity2).setMessage(R.string.pro_not_active_message).setPositiveButton(R.string.option_active, new ConfirmClickListener(4)).setNegativeButton(R.string.cancel, null).show();
                    return;
                }
                return;
        }
    }

    /**
     * obj is the newly observed value, and its type depends on kind: Boolean for 1, List for 3 and
     * 4, PurchaseDetails otherwise.
     */
    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 1:
                ObservingFragment observingFragment = (ObservingFragment) this.target;
                // true hides the popup if it was ever inflated; false inflates it on first use and
                // then shows it.
                if (((Boolean) obj).booleanValue()) {
                    View view = observingFragment.rootView;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    // A ViewStub can be inflated only once, so the inflated view is cached in
                    // rootView and reused; if getView() is still null, rootView stays null,
                    // nothing is shown and the next false value retries.
                    if (observingFragment.rootView == null) {
                        View view2 = observingFragment.getView();
                        if (view2 != null) {
                            observingFragment.rootView = ((ViewStub) view2.findViewById(R.id.stub_popular_music_listen)).inflate();
                        }
                        View view3 = observingFragment.rootView;
                        if (view3 != null) {
                            // Attached right after inflation, so each inflated popup gets its
                            // close listener exactly once.
                            view3.findViewById(R.id.ivClose).setOnClickListener(new ClickAction(0));
                        }
                    }
                    View view4 = observingFragment.rootView;
                    if (view4 != null) {
                        view4.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                List list = (List) obj;
                AudioListFragment audioListFragment = (AudioListFragment) this.target;
                // The empty stub shows for a null or empty list: 0 items gives showStub(true), 3
                // items gives showStub(false); the list, even when null, is still passed to
                // submitList.
                boolean z = true;
                if (list != null) {
                    if (!list.isEmpty()) {
                        z = false;
                    }
                }
                audioListFragment.showStub(z);
                audioListFragment.adapter.submitList(list);
                break;
            case 4:
                List list2 = (List) obj;
                TaskTrackListFragment taskTrackListFragment = (TaskTrackListFragment) this.target;
                // Same null-or-empty rule as the audio list, applied to the task track list and
                // its adapter.
                boolean z2 = true;
                if (list2 != null) {
                    if (!list2.isEmpty()) {
                        z2 = false;
                    }
                }
                taskTrackListFragment.showStub(z2);
                taskTrackListFragment.adapter.submitList(list2);
                break;
            default:
                PurchaseDetails purchaseDetails = (PurchaseDetails) obj;
                ManageProfessionalActivity manageProfessionalActivity = (ManageProfessionalActivity) this.target;
                // A null value leaves the subtitle text as it was. Type 1 shows purchaseTime, read
                // as milliseconds by Date, formatted in the default locale's date style; type 2
                // shows a fixed consumed-once string; any other type shows the trial-version
                // string.
                if (purchaseDetails != null) {
                    int type = purchaseDetails.type;
                    if (type == 1) {
                        manageProfessionalActivity.subtitleView.setText(DateFormat.getDateInstance().format(new Date(purchaseDetails.purchaseTime)));
                    } else if (type == 2) {
                        manageProfessionalActivity.subtitleView.setText(R.string.consumed_once);
                    } else {
                        manageProfessionalActivity.subtitleView.setText(R.string.trial_version);
                    }
                }
                break;
        }
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        switch (this.kind) {
            default:
                // Padding is replaced only when the top or bottom inset is nonzero: with top 0,
                // bottom 0 and left 24 the view keeps its current padding; with top 48 and bottom
                // 0 it gets (left, 48, right, 0), overwriting whatever padding it had.
                Insets insets = windowInsetsCompat.getInsets(7);
                int top = insets.top;
                int bottom = insets.bottom;
                if (top != 0 || bottom != 0) {
                    view.setPadding(insets.left, top, insets.right, bottom);
                    break;
                }
                break;
        }
        // The insets are returned unchanged, so nothing is marked consumed.
        return windowInsetsCompat;
    }
}
