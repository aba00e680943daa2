/*
 * Professional-plan subscription screen built on BaseSubActivity. It lists the pro SKUs on the
 * activity_billing layout, and refreshBillingViews puts a PricingTableFragment into fragment_main.
 * The options menu offers either manage or cancel, depending on whether the base class has stored
 * order details. Manage opens ManageProfessionalActivity for the first order's sku, and cancel
 * opens a confirmation dialog.
 */
package com.dorvirix.billing;

import text.Strings;

import recorder.ActionClickListener;
import recorder.ConfirmClickListener;

import skus.SkuConstants;

import app.subscription.PricingTableFragment;

import donate.billing.Order;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import plans.PlanItem;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class ProfessionalSubActivity extends BaseSubActivity {
    /**
     * Built lazily on the first cancel request and reused for every later one.
     */
    public AppDialog confirmDialog;
    @Override
    public final boolean isLightMode() {
        return false;
    }

    @Override
    public final int getLayoutId2() {
        return R.layout.pricing_table_subscription_pro;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_billing;
    }

    @Override
    public final int getNavigationBarColor() {
        return 0xFF524F6A;
    }

    @Override
    public final int getStatusBarColor() {
        return 0xFF1F1A29;
    }

    @Override
    public final Button getActionButton() {
        return findViewById(R.id.action);
    }

    @Override
    public final List getProductList() {
        return SkuConstants.proSkus;
    }

    @Override
    public final ViewGroup getListContainer() {
        return findViewById(R.id.subList);
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void bindItemView(View item, PlanItem sku, boolean checked) {
        final ViewGroup container = (ViewGroup) item;
        container.getChildAt(0).setSelected(checked);
        final TextView offer = item.findViewById(R.id.offerPro);
        final TextView cycle = item.findViewById(R.id.cyclePro);
        final TextView price = item.findViewById(R.id.pricePro);
        final TextView discount = item.findViewById(R.id.discountPro);
        final StringBuilder builder = new StringBuilder();
        final int time = sku.time;
        final String offerText = Strings.concat(time, "", builder);
        if(time == 1) {
            cycle.setText(R.string.month);
        } else {
            cycle.setText(R.string.months);
        }
        offer.setText(offerText);
        if(TextUtils.isEmpty(sku.label)) {
            item.findViewById(R.id.proTag).setVisibility(View.INVISIBLE);
        } else {
            item.findViewById(R.id.proTag).setVisibility(View.VISIBLE);
        }
        price.setText(sku.price);
        final float discountNumber = sku.discount;
        if(discountNumber == 0) {
            discount.setVisibility(View.INVISIBLE);
        } else {
            discount.setText(String.format(getString(R.string.discount), Math.round(discountNumber * 100)));
        }
    }

    @Override
    public final void refreshBillingViews() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PricingTableFragment fragment = new PricingTableFragment();
        fragmentTransaction.replace(R.id.fragment_main, fragment, null);
        fragmentTransaction.commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pro_sub, menu);
        // The menu resource must keep manage at index 0 and cancel at index 1.
        final MenuItem itemManage = menu.getItem(0);
        final MenuItem itemCancel = menu.getItem(1);
        // With order details present, only manage is offered (its handler opens the first order). Otherwise only cancel.
        if(null == skuDetails || skuDetails.isEmpty()) {
            itemManage.setVisible(false);
            itemCancel.setVisible(true);
        } else {
            itemManage.setVisible(true);
            itemCancel.setVisible(false);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if(id == R.id.action_cancel) {
            if(null == confirmDialog) {
                confirmDialog = new ActivityDialogBuilder(this)
                        .setTitle(R.string.confirm_cancel)
                        .setMessage(R.string.confirm_cancel_msg)
                        .setPositiveButton(R.string.yes, new ConfirmClickListener(5))
                        .setNegativeButton(R.string.no, new ActionClickListener(this, 6))
                        .create();
            }
            confirmDialog.show();
            return true;
        }
        if(id == R.id.action_manage) {
            // The emptiness check guards reading the first order. Its sku becomes the "sku" extra
            // that ManageProfessionalActivity filters on.
            if(!skuDetails.isEmpty()) {
                final Order sku = skuDetails.get(0);
                final Intent intent = new Intent(this, ManageProfessionalActivity.class);
                intent.putExtra("sku", sku.sku);
                this.startActivity(intent);
            }
            return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
