/*
 * Guide-flow subscription screen built on BaseSubActivity. It offers the guide SKUs on a
 * loading-style layout with a horizontally scrolling feature carousel. finish is overridden to
 * start the "home" intent first, so the skip button, onComplete, the base class's back path and
 * the arrival of order details all land on the home screen.
 */
package com.dorvirix.billing;

import text.Strings;

import app.support.PollTask;

import app.adapters.DiffCallback;
import app.subscription.InfinitePagerAdapter;

import donate.billing.Feature;

import skus.SkuConstants;

import helper.ActivityHelper;

import audio.util.AppSdkCore;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import plans.PlanItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import collections.CollectionHelper;
import collections.IndexUtils;

public class GuideSubActivity extends BaseSubActivity {

    /**
     * Assigned in refreshBillingViews, which initEvents calls.
     */
    public RecyclerView recyclerView;

    @Override
    public final int getNavigationBarColor() {
        return getColor(R.color.navigation_bar_main);
    }

    @Override
    public final int getStatusBarColor() {
        return Color.BLACK;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_billing_loading;
    }

    @Override
    public final int getLayoutId2() {
        return R.layout.pricing_table_subscription;
    }

    @Override
    public final Button getActionButton() {
        return findViewById(R.id.action);
    }

    /**
     * onProductsLoaded in the base class accepts only a product result of this list's size.
     */
    @Override
    public final List getProductList() {
        return SkuConstants.guideSkus;
    }

    @Override
    public final ViewGroup getListContainer() {
        return findViewById(R.id.subList);
    }

    @Override
    public final void onComplete() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.skip).setOnClickListener(v -> finish());
    }

    @Override
    public final void finish() {
        startActivity(ActivityHelper.createIntent(this, "home"));
        super.finish();
    }

    @Override
    public final void onDetailsLoaded(List details) {
        super.onDetailsLoaded(details);
        finish();
    }

    @Override
    public final void bindItemView(View item, PlanItem sku, boolean checked) {
        final ViewGroup container = (ViewGroup) item;
        container.getChildAt(0).setSelected(checked);
        final TextView offer = item.findViewById(R.id.offer);
        final TextView cycle = item.findViewById(R.id.cycle);
        final TextView price = item.findViewById(R.id.price);
        final TextView origin = item.findViewById(R.id.origin_price);
        final TextView discount = item.findViewById(R.id.discount);
        final StringBuilder builder = new StringBuilder();
        final int time = sku.time;
        final String offerText = Strings.concat(time, "", builder);
        if(time == 1) {
            cycle.setText(R.string.month);
        } else {
            cycle.setText(R.string.months);
        }
        offer.setText(offerText);
        price.setText(sku.price);
        final float discountNumber = sku.discount;
        // A zero discount hides the tag and removes the struck-through original price. Otherwise
        // the original price is shown struck through, with the discount rounded to a percentage,
        // for example 0.499 → 50.
        if(discountNumber == 0) {
            discount.setVisibility(View.INVISIBLE);
            origin.setVisibility(View.GONE);
        } else {
            Paint paint = origin.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            origin.setText(sku.formattedPrice);
            discount.setText(String.format(getString(R.string.discount), Math.round(discountNumber * 100)));
        }
    }
    /**
     * Field initializers run at construction, so the handler and the runnable exist before
     * initEvents calls refreshBillingViews.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PollTask scrollRunnable = new PollTask(GuideSubActivity.this, 26);

    @Override
    public final boolean isLightMode() {
        return false;
    }

    @Override
    public final void refreshBillingViews() {
        // Three fixed features come first, followed by whatever AppSdkCore.getExtraFeatures
        // returns.
        final ArrayList finalFeatures = CollectionHelper.plus((Collection) IndexUtils.asList(new Feature[]{
                new Feature(0, R.string.unlimited_edit, R.drawable.ic_sub_feature_1),
                new Feature(1, R.string.unlimited_remove, R.drawable.ic_sub_feature_2),
                new Feature(2, R.string.feature_7, R.drawable.ic_sub_feature_3)}), (Iterable) AppSdkCore.getExtraFeatures());

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        InfinitePagerAdapter adapter = new InfinitePagerAdapter(new DiffCallback(16));
        adapter.submitList(finalFeatures);
        recyclerView.setAdapter(adapter);

        // The list starts at 100 times the feature count, for example position 300 for three
        // features, rather than at position 0.
        recyclerView.scrollToPosition(finalFeatures.size() * 100);

        // Removing every pending message first means repeated calls leave only the newly posted
        // runnable queued.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(scrollRunnable);
    }
}
