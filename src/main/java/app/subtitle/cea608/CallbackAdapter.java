package app.subtitle.cea608;

import app.dispatch.SwitchRunnable;

import app.power.DualResult;

import M.t_2;
import M.y0_2;

import app.adapters.LabelPair;
import app.adapters.OnItemActionListener;

import app.media.picker.AudioListFragment;
import app.media.picker.TaskTrackListFragment;
import app.media.picker.ToolsFragment;

import ads_mobile_sdk.hv0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.ads2.w2_2;

import com.applovin.impl.j5_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.dorvirix.billing.ManageProfessionalActivity;
import com.vungle.ads.internal.ui.AdActivity;
import com.vungle.ads.internal.ui.view.VideoContentView;

import g0.A_2;
import g0.H_2;
import g0.T_2;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.download2.AppExecutors;

import app.launcher.ToolIntents;

import app.navigation.ActivityHelper;

import app.core.TaskHelper;

import app.media2.Globals;

import app.media.picker.ClickAction;
import app.media.picker.ObservingFragment;
import app.media.picker.DirectoryPickerFragment;
import app.media.picker.SettingFragment;

import donate.billing.PurchaseDetails;

import app.tools.ToolItem;

import recorder.ActionClickListener;
import recorder.ConfirmClickListener;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ToolsFragmentVM;

/** Shared callback implementation; {@code kind} selects which target and action apply. */
public final class CallbackAdapter implements Observer, OnItemActionListener, w2_2, OnUserEarnedRewardListener, n.a_2, com.applovin.impl.sdk.d_2.b_2, SynchronizationGuard.CriticalSection, Deferred.DeferredHandler, Continuation, SuccessContinuation, ObjectConstructor, t_2, com.vungle.ads.internal.ui.view.e_2, j0.h_2 {

    /**
     * Selects the branch inside each multi-branch callback method. Values outside a method's cases
     * fall to its default branch, so a kind must match the interface it is called through.
     */
    public final int kind;

    /**
     * Cast to the type the chosen branch expects only when the callback runs. A mismatched target
     * fails with ClassCastException there, not in the constructor.
     */
    public final Object target;

    /**
     * Ignores kind: the target is always treated as a FetchResponse.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        return ConfigFetchHandler.b((ConfigFetchHandler.FetchResponse) this.target, (ConfigContainer) obj);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // Kinds 17, 18 and 19 are explicit; every other kind treats the target as a
        // SuccessContinuation.
        switch (this.kind) {
            case 17:
                return SessionReportingCoordinator.b((SessionReportingCoordinator) this.target, task);
            case 18:
                return Utils.a((CountDownLatch) this.target, task);
            case 19:
                return CrashlyticsWorker.d((Runnable) this.target, task);
            default:
                return CrashlyticsWorker.e((SuccessContinuation) this.target, task);
        }
    }

    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Ignores kind; the target must be the event handler passed to the static call.
     */
    @Override // com.applovin.impl.sdk.d_2.b_2
    public final void a(com.applovin.impl.sdk.d_2.a_2 event) {
        com.applovin.impl.sdk.e_2.d((com.applovin.impl.sdk.e_2) this.target, event);
    }

    /**
     * Ignores kind.
     */
    @Override
    public final Object apply(Object obj) {
        return com.applovin.impl.sdk.ad.b_2.r((com.applovin.impl.sdk.ad.e_2) this.target, (j5_2) obj);
    }

    @Override // com.google.gson.internal.ObjectConstructor
    public final Object construct() {
        // Kind 22 constructs through a reflective Constructor target; any other kind treats the
        // target as a Class.
        switch (this.kind) {
            case 22:
                return ConstructorConstructor.s((Constructor) this.target);
            default:
                return ConstructorConstructor.e((Class) this.target);
        }
    }

    @Override // app.adapters.OnItemActionListener
    public final void onItemAction(View view, int position, Object obj) {
        Object owner = this.target;
        switch (this.kind) {
            case 2:
                final Directory directory = (Directory) obj;
                DirectoryPickerFragment directoryPickerFragment = (DirectoryPickerFragment) owner;
                FragmentActivity activity = directoryPickerFragment.getActivity();
                if (activity != null) {
                    // The progress dialog is built once per fragment and reused on later
                    // deletions. Its only button is the cancel action because it cannot be
                    // dismissed otherwise.
                    if (directoryPickerFragment.dialog == null) {
                        directoryPickerFragment.dialog = new g.i_2(activity).setView(LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null)).setNegativeButton(R.string.cancel, new ActionClickListener(directoryPickerFragment, 3)).setCancelable(false).create();
                    }
                    directoryPickerFragment.dialog.b(directoryPickerFragment.getString(R.string.deleting_file));
                    directoryPickerFragment.dialog.show();
                    // Cleared before the background task is posted, so the fragment sees work in
                    // progress as soon as the dialog appears.
                    directoryPickerFragment.ready = false;
                }
                // Posted even when the fragment has no activity; only the dialog is skipped then.
                AppExecutors.INSTANCE.execute(new SwitchRunnable(21, directoryPickerFragment, directory));
                return;
            case 5:
                final LabelPair labelPair = (LabelPair) obj;
                SettingFragment settingFragment = (SettingFragment) owner;
                // Keys are matched exactly; any other key does nothing.
                if (labelPair.key.equals("permission_notification")) {
                    final Context contextRequireContext = settingFragment.requireContext();
                    Intent intentCreateNotificationSettingsIntent = TaskHelper.createNotificationSettingsIntent(contextRequireContext);
                    // An Activity context can return a result under request code 160. Other
                    // contexts need FLAG_ACTIVITY_NEW_TASK, because Android refuses to start an
                    // activity from them without it.
                    if (contextRequireContext instanceof Activity) {
                        ((Activity) contextRequireContext).startActivityForResult(intentCreateNotificationSettingsIntent, 160);
                        return;
                    } else {
                        intentCreateNotificationSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextRequireContext.startActivity(intentCreateNotificationSettingsIntent);
                        return;
                    }
                }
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
                // Non-pro users get an upgrade prompt instead of the tool.
                if (Globals.INSTANCE.isPro) {
                    ToolsFragmentVM toolsFragmentVM = (ToolsFragmentVM) toolsFragment.viewModel;
                    int toolId = tool.id;
                    final Context context2 = toolsFragmentVM.c;
                    // Ids 10 and 11 open fixed destinations and are started without
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (toolId == 10) {
                        context2.startActivity(ActivityHelper.createIntent(context2, "online_music"));
                        return;
                    }
                    if (toolId == 11) {
                        Intent intentCreateIntent = ActivityHelper.createIntent(context2, "recorder");
                        intentCreateIntent.putExtra("autoRecorder", false);
                        intentCreateIntent.putExtra("require_result", false);
                        context2.startActivity(intentCreateIntent);
                        return;
                    }
                    // A null intent means the id has no tool, and the tap is ignored.
                    Intent intent = ToolIntents.create(context2, toolId);
                    if (intent != null) {
                        // The view-model context may not be an Activity, so the intent needs a new
                        // task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context2.startActivity(intent);
                        return;
                    }
                    return;
                }
                FragmentActivity activity2 = toolsFragment.getActivity();
                // The prompt is shown only while the fragment is attached.
                if (activity2 != null) {
                    new g.i_2(activity2).setMessage(R.string.pro_not_active_message).setPositiveButton(R.string.option_active, new ConfirmClickListener(4)).setNegativeButton(R.string.cancel, null).show();
                    return;
                }
                return;
        }
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        switch (this.kind) {
            case 11:
                return ((EventStore) this.target).cleanUp();
            case 12:
                return ((ClientHealthMetricsStore) this.target).loadClientMetrics();
            case 13:
                return Uploader.c((Uploader) this.target);
            default:
                return WorkInitializer.a((WorkInitializer) this.target);
        }
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 1:
                ObservingFragment observingFragment = (ObservingFragment) this.target;
                // True hides the panel (GONE); false shows it (VISIBLE), inflating it first if
                // needed.
                if (((Boolean) obj).booleanValue()) {
                    View view = observingFragment.rootView;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                } else {
                    // A ViewStub inflates only once and then leaves the hierarchy. The inflated
                    // view is kept in rootView so later changes reuse it rather than looking the
                    // stub up again.
                    if (observingFragment.rootView == null) {
                        View view2 = observingFragment.getView();
                        if (view2 != null) {
                            observingFragment.rootView = ((ViewStub) view2.findViewById(R.id.stub_popular_music_listen)).inflate();
                        }
                        View view3 = observingFragment.rootView;
                        if (view3 != null) {
                            view3.findViewById(R.id.ivClose).setOnClickListener(new ClickAction(0));
                        }
                    }
                    View view4 = observingFragment.rootView;
                    if (view4 != null) {
                        view4.setVisibility(0);
                    }
                }
                break;
            case 3:
                List list = (List) obj;
                AudioListFragment audioListFragment = (AudioListFragment) this.target;
                // A null or empty list shows the empty-state stub. The list, even when null, is
                // still submitted to the adapter.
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
                // Same rule as the audio list: a null or empty list shows the stub.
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
                // Null details leave the subtitle text unchanged.
                if (purchaseDetails != null) {
                    int type = purchaseDetails.type;
                    // Type 1 shows the purchase date in the default locale's date format. Type 2
                    // shows the consumed text, and any other type shows the trial text.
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

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public final void handle(Provider provider) {
        // Kind 15 is the native-component proxy; every other kind treats the target as a
        // remote-config listener.
        switch (this.kind) {
            case 15:
                CrashlyticsNativeComponentDeferredProxy.b((CrashlyticsNativeComponentDeferredProxy) this.target, provider);
                break;
            default:
                RemoteConfigDeferredProxy.a((CrashlyticsRemoteConfigListener) this.target, provider);
                break;
        }
    }

    @Override // j0.h_2
    public final void invoke(Object obj) {
        int i = this.kind;
        H_2 list = (H_2) obj;
        // Kind 28 calls y with an A_2 target; every other kind calls c with a T_2 target.
        switch (i) {
            case 28:
                list.y((A_2) this.target);
                break;
            default:
                list.c((T_2) this.target);
                break;
        }
    }

    @Override // M.t_2
    public final y0_2 onApplyWindowInsets(View view, y0_2 windowInsetsCompat) {
        switch (this.kind) {
            case 24:
                // This kind returns whatever the delegate returns; only the default branch returns
                // the incoming insets.
                return AdActivity.a((AdActivity) this.target, view, windowInsetsCompat);
            default:
                D.g_2 insets = windowInsetsCompat.a.f(7);
                int top = insets.b;
                int bottom = insets.d;
                // Padding is changed only when top or bottom is non-zero. When it is, all four
                // sides are overwritten, so any padding set earlier is lost.
                if (top != 0 || bottom != 0) {
                    view.setPadding(insets.a, top, insets.c, bottom);
                    break;
                }
                break;
        }
        return windowInsetsCompat;
    }

    @Override // com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener
    public final void onUserEarnedReward(RewardItem rewardItem) {
        hv0.a((hv0) this.target, rewardItem);
    }

    @Override // com.vungle.ads.internal.ui.view.e_2
    public final void onVideoTransformed(float f, float f2) {
        VideoContentView.b((VideoContentView) this.target, f, f2);
    }
}
