/*
 * Screen that compares professional features and queries billing details for one plan. The plan id
 * arrives in the "sku" intent extra, and initEvents asks the shared BillingManager for details of
 * the matching SKUs. initViews fills a twelve-row comparison list. The same rows reappear in a
 * dialog opened from the list view's click, and onClick dispatches between back and that dialog.
 */
package com.dorvirix.billing;

import audio.util.AppSdkCore;

import app.adapters.ClickHandler;
import app.billing.BillingManager;
import app.dispatch2.CaseFunction;
import app.subscription.DismissClickListener;
import app.subscription.LabelPair;
import app.subscription.TextListAdapter;

import skus.SkuConstants;

import donate.billing.Sku;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

public class ManageProfessionalActivity extends BaseActivity<BaseViewModel> implements View.OnClickListener {
    /**
     * Twelve LabelPair rows built in initViews and shared by the page list and the dialog list.
     */
    public ArrayList planItems;
    public TextView titleView;
    public TextView subtitleView;
    /**
     * The shared AppSdkCore.billingManager, assigned in initEvents.
     */
    public BillingManager viewModel5;
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final int getNavigationBarColor() {
        return 0xFF393A50;
    }

    @Override
    public final int getStatusBarColor() {
        return 0xFF393A50;
    }

    @Override
    public final void initEvents() {
        viewModel5 = AppSdkCore.billingManager;
        final String sku = getIntent().getStringExtra("sku");
        final List<Sku> inputSkus = (List<Sku>) SkuConstants.proSkus;
        ArrayList<Sku> effectiveSkus = new ArrayList<>(1);
        for(Sku sku2 : inputSkus) {
            if(sku2.id.equals(sku)) {
                effectiveSkus.add(sku2);
            }
        }
        final Sku preferenceSku = AppSdkCore.findSku(viewModel5.currentPurchase);
        if(null != preferenceSku && preferenceSku.id.equals(sku)) {
            effectiveSkus.add(preferenceSku);
        }
        viewModel5.querySkuDetails(effectiveSkus, new CaseFunction(ManageProfessionalActivity.this, 8));
    }

    @Override
    public final boolean isLightMode() {
        return false;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_manage_professional;
    }

    @Override
    public final void initViews() {
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.sub_title);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.list).setOnClickListener(this);
        planItems = new ArrayList();
        planItems.add(new LabelPair(R.string.new_thumbnail, R.string.old_thumbnail));
        planItems.add(new LabelPair(R.string.unlimited_edit, R.string.limit_bg_cut_edit));
        planItems.add(new LabelPair(R.string.unlimited_remove, R.string.limit_bg_cut_remove));
        planItems.add(new LabelPair(R.string.clear, R.string.hide));
        planItems.add(new LabelPair(R.string.unlimited_expand, R.string.limit_expand));
        planItems.add(new LabelPair(R.string.unlimited_lib, R.string.pricing_lib));
        planItems.add(new LabelPair(R.string.online_only, R.string.offline));
        planItems.add(new LabelPair(R.string.exclusive, R.string.favorites));
        planItems.add(new LabelPair(R.string.collage_only, R.string.save_collage));
        planItems.add(new LabelPair(R.string.unlimited_background, R.string.background));
        planItems.add(new LabelPair(R.string.unlimited_restart, R.string.restart_countdown));
        planItems.add(new LabelPair(R.string.custom_background, R.string.color));
        final RecyclerView list = findViewById(R.id.textList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The page list passes false, while the dialog in onClick passes true for the same rows.
        list.setAdapter(new TextListAdapter(planItems, false));
    }

    @Override
    public final void initData() {

    }

    @Override
    public void onClick(View sender) {
        final int id = sender.getId();
        if(id == R.id.back) {
            finish();
            return;
        }
        if(id == R.id.list) {
            final View decorView = LayoutInflater.from(this).inflate(R.layout.dialog_feature_list, null);
            final AppDialog dialog = new ActivityDialogBuilder(this)
                    .setView(decorView)
                    .create();
            // Clearing the window background leaves only the inflated layout visible.
            dialog.getWindow().getDecorView().setBackground(null);
            final View close = decorView.findViewById(R.id.close);
            // Close and OK both dismiss the dialog, with DismissClickListener codes 0 and 1.
            close.setOnClickListener(new DismissClickListener(dialog, 0));
            final View ok = decorView.findViewById(R.id.ok);
            ok.setOnClickListener(new DismissClickListener(dialog, 1));
            // This lookup searches the dialog's layout, not the activity's, so it finds the
            // dialog's own list view. That view gets ClickHandler code 6 together with the dialog.
            final View bottomTip = decorView.findViewById(R.id.list);
            bottomTip.setOnClickListener(new ClickHandler(6, this, dialog));
            final RecyclerView list = decorView.findViewById(R.id.textList);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(new TextListAdapter(planItems, true));
            dialog.show();
        }
    }
}
