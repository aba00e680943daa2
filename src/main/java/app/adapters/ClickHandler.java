/*
 * Dispatches one View click to one of several actions chosen by the integer kind, casting target
 * and payload to whatever that branch expects. Kind 0 forwards a lyric-line position to the
 * adapter's callback, and kind 1 launches another app or opens its store page. Kind 2 swaps a
 * dialog for an incentive ad, kind 3 dismisses a dialog and reports true to a callback, and kind 4
 * opens a picker intent or shows a confirm dialog depending on the audio flag. Kind 5 selects a
 * plan item and clicks the action button, and any other kind opens the Play subscriptions page and
 * logs a cancel event. The casts are unchecked, so the kind and the two objects given to the
 * constructor must match, or onClick throws ClassCastException.
 */
package app.adapters;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;
import plans.PlanItem;
import app.dialogs.IncentiveAdDialog;
import helper.ActivityHelper;
import app.launch.IntentFactory;
import app.media.picker.HomeFragment;
import functional.Function1;
import app.media2.AppInfo;
import app.media2.Analytics;
import app.media2.Globals;
import recorder.ConfirmClickListener;
import app.rom.RomDetector;
import app.text.StringHelper;
import app.ui.listener.LyricsEditorCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorvirix.android.donate.components.activity.LimitedSaleActivity;
import com.dorvirix.billing.BaseSubActivity;
import com.dorvirix.billing.ManageProfessionalActivity;

import donate.billing.PurchaseDetails;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value outside 0 to 5 falls to the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ClickHandler(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                LineViewHolder lvh = (LineViewHolder) target;
                // getAdapterPosition returns -1 when the holder is no longer bound to a position,
                // and the callback is skipped then.
                int act = lvh.getAdapterPosition();
                if (act != -1) {
                    ((LyricsEditorCallback) ((LyricLineAdapter) payload).inflater).invoke(act);
                }
                break;
            case 1:
                ItemHost itm = (ItemHost) target;
                itm.getClass();
                MenuItemInfo mii = (MenuItemInfo) payload;
                // Type 1 launches the package directly; any other type opens its store page
                // instead.
                int type = mii.type;
                String pkg = mii.packageName;
                Context context = itm.context;
                if (type == 1) {
                    try {
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity, and the click then does nothing.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                    } catch (Exception ignored) {

                    }
                } else {
                    Context content = context.getApplicationContext();
                    String channel = AppInfo.INSTANCE.getChannel();
                    // On the googleplay channel the Play Store package is passed as the installer;
                    // on any other channel installer is null.
                    String installer = "googleplay".equals(channel) ? "com.android.vending" : null;
                    boolean result = RomDetector.store.openMarket(content.getApplicationContext(), pkg, installer, "vremover_oversea");
                    // The labelled block lets a successful start leave through break launch, which
                    // skips the chooser.
                    if (!result) launch:{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because content is the application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id="
                                + pkg
                                + "&referrer=utm_source%3Dvremover_oversea%26utm_term%3Dvremover_oversea%26utm_content%3Dmore_app%26utm_campaign%3Dinapp_promotion"));
                        try {
                            content.startActivity(intent);
                            break launch;
                        } catch (Exception exception) {
                            // If the direct start throws but some activity resolves the intent, a
                            // chooser is offered, with NEW_TASK added for the application context;
                            // if nothing resolves, the click does nothing.
                            if (intent.resolveActivity(content.getPackageManager()) != null) {
                                content.startActivity(Intent.createChooser(intent, "Please select a browser").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                    }
                }
                break;
            case 2:
                IncentiveAdDialog iad = (IncentiveAdDialog) target;
                // The dialog is dismissed first, then the payload activity is handed to
                // showIncentiveAd with a fixed placement tag.
                iad.dialog.dismiss();
                ActivityHelper.showIncentiveAd((BaseActivity) payload, "spllter_export");
                break;
            case 3:
                int duration = LimitedSaleActivity.DEFAULT_LAYOUT_ID;
                AppDialog saleDialog = (AppDialog) target;
                saleDialog.dismiss();
                Function1 lis = (Function1) payload;
                // The callback always receives TRUE, after the dialog has been dismissed.
                lis.invoke(Boolean.TRUE);
                break;
            case 4:
                HomeFragment hf = (HomeFragment) target;
                hf.getClass();
                // With audio access granted, IntentFactory builds an intent from the clicked
                // view's context; a null intent means no navigation.
                if (Globals.instance.audioGranted) {
                    View source = (View) payload;
                    Context ctx = source.getContext();
                    Intent intent = IntentFactory.create(ctx, 1);
                    if (intent != null) {
                        // startActivity from a non-Activity context needs NEW_TASK, so the flag is
                        // added only in that case.
                        if (!(ctx instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        ctx.startActivity(intent);
                    }

                } else {
                    FragmentActivity activity = hf.getActivity();
                    // getActivity is null when the fragment is not attached, and no dialog is
                    // shown then.
                    if (activity != null) {
                        ActivityDialogBuilder builder = new ActivityDialogBuilder(activity);
                        builder.setMessage(2131886108);
                        // The positive button gets ConfirmClickListener(2); the negative button is
                        // passed a null listener.
                        builder.setPositiveButton(2131886770, new ConfirmClickListener(2)).setNegativeButton(2131886232, null).show();
                    }
                }

                break;
            case 5:
                PlanItem bi = (PlanItem) payload;
                BaseSubActivity sa = (BaseSubActivity) target;
                // The selection and view refresh happen before the enabled check, so the new
                // selection shows even when the button is disabled.
                sa.selectedItem = bi;
                sa.refreshItemViews();
                if (sa.actionButton.isEnabled()) {
                    // The tracking label is set only when the button was enabled, after its
                    // listener has run.
                    sa.actionButton.callOnClick();
                    sa.trackingLabel = "\u8ba2\u9605_\u4ef7\u683c";
                }
                break;
            default:
                int duration1 = ManageProfessionalActivity.DEFAULT_FLAG;
                ManageProfessionalActivity pa = (ManageProfessionalActivity) target;
                pa.getClass();
                AppDialog appDialog = (AppDialog) payload;
                appDialog.dismiss();

                pa.viewModel5.getClass();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                pa.startActivity(intent);
                // The current purchase state is read after the subscriptions page has been
                // started, so a null state still leaves the page open.
                PurchaseDetails det = (PurchaseDetails) pa.viewModel5.productsState.getCurrent().getValue();
                if (det != null) {
                    String detailStr = StringHelper.objectWithSuffix(new StringBuilder(), det.productId, "");
                    Analytics.logSubscriptionCancel(det.status, det.acknowledgementState, detailStr);
                } else {
                    // With no current PurchaseDetails, the event is logged with -1, -1 and
                    // "noset".
                    Analytics.logSubscriptionCancel(-1, -1, "noset");
                }
                break;
        }
    }
}
