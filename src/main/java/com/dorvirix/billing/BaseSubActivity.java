/*
 * Shared base for the subscription screens. It wires the views that a subclass supplies and
 * registers with the app-wide BillingManager. It then turns the loaded product list into PlanItem
 * rows with formatted prices and discounts. initEvents makes this activity the manager's activity
 * and observes the manager's connection and purchase-flow state; onDestroy removes that link
 * again. The billing callbacks store their results in fields and post a
 * SubscriptionRefreshRunnable to the UI thread, while refreshItemViews and setButtonLoading redraw
 * the plan rows and the action button. A back press may show a retention offer for the selected
 * plan before the screen closes.
 */
package com.dorvirix.billing;

import app.callbacks.DismissListener;

import app.adapters.ClickHandler;
import app.billing.BillingListener;
import app.billing.BillingManager;
import app.dispatch2.SplitterTaskManager;
import app.events.EventCallbacks;
import app.media2.SortComparator;
import app.subscription.DialogActionClickListener;
import app.subscription.LoadingStateObserver;
import app.subscription.SubscriptionClickListener;
import app.subscription.SubscriptionRefreshRunnable;
import app.ui.listener.DialogShowListener;

import audio.util.AppSdkCore;

import donate.billing.Order;
import donate.billing.Product;

import dialog.ActivityDialogBuilder;
import dialog.AppDialog;

import plans.PlanItem;

import recorder.AnimatorUpdateListener;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.BaseViewModel;

/**
 * Subclasses supply the layouts, the action button, the list container and the product list, and
 * they draw each plan row in bindItemView.
 */
public abstract class BaseSubActivity extends BaseActivity<BaseViewModel> implements BillingListener {
    /**
     * Sent as the last argument of the details event that onDetailsLoaded logs.
     */
    public String trackingLabel;
    /**
     * Holds the product list accepted by onProductsLoaded, sorted in place there. handleBackPress
     * treats null or empty as nothing to offer and just finishes.
     */
    public List<Product> purchases;
    /**
     * The shared AppSdkCore.billingManager, assigned in initEvents. setButtonLoading and onDestroy
     * dereference it, so neither may run before initEvents.
     */
    public BillingManager viewModel4;
    /**
     * Its handler and hideRunnable are unhooked in onDestroy so that no pending post runs after
     * the activity is gone.
     */
    public SplitterTaskManager refreshHelper;
    /**
     * The "from" intent extra, logged with the open event in initData and with the details event
     * in onDetailsLoaded.
     */
    public String fromSource;
    public ValueAnimator loadingAnimator;
    /**
     * Created lazily by setButtonLoading and reused afterwards. It repeats forever, so it is ended
     * both when the button is disabled and in onDestroy.
     */
    public ValueAnimator pulseAnimator;
    public static final int DEFAULT_FLAG = 0;
    public ProgressBar progressBar;
    public TextView messageView;
    public Button actionButton;
    /**
     * The plan drawn as checked. refreshItemViews compares it by reference, so it must be one of
     * the instances held in items.
     */
    public PlanItem selectedItem;
    /**
     * Built once in onProductsLoaded, in the same order as the sorted purchases. refreshItemViews
     * pairs entry i with child view i of listContainer.
     */
    public ArrayList<PlanItem> items;
    public ViewGroup listContainer;
    /**
     * The latest orders from onDetailsLoaded or onSkuListUpdated; null until one of them runs.
     */
    public List<Order> skuDetails;
    /**
     * Set by the first product list of the expected size; every later list is ignored.
     */
    public boolean dataLoaded = false;
    /**
     * While true, handleBackPress finishes directly instead of showing the retention dialog.
     */
    public boolean dialogShown = false;

    /**
     * The toolbar, privacy and terms views are optional in a layout, so each is null-checked.
     * SubscriptionClickListener gets a code per view: 0 for toolbar navigation, 1 for privacy, 2
     * for terms, and 3 for the action button wired in initEvents.
     */
    @Override
    public final void initViews() {
        progressBar = findViewById(R.id.progressBar);
        listContainer = getListContainer();
        actionButton = getActionButton();
        // The button and the message start hidden, and other code must reveal them.
        actionButton.setVisibility(View.INVISIBLE);
        messageView = findViewById(R.id.message);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setVisibility(View.INVISIBLE);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if(null != toolbar) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new SubscriptionClickListener(this, 0));
            setTitle("");
        }
        final TextView privacyView = findViewById(R.id.privacy);
        final TextView termsView = findViewById(R.id.terms);
        if(null != privacyView) {
            // OR-ing in the underline flag keeps the view's existing paint flags, such as
            // anti-aliasing, intact.
            privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyView.setOnClickListener(new SubscriptionClickListener(this, 1));
        }
        if(null != termsView) {
            termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            termsView.setOnClickListener(new SubscriptionClickListener(this, 2));
        }
    }

    /**
     * Logs event 0 with the source screen. The slot where onDetailsLoaded passes install days
     * receives -2 here.
     */
    @Override
    public final void initData() {
        this.fromSource = getIntent().getStringExtra("from");
        EventCallbacks.instance.logEvent(0, null, fromSource, -2, null);
    }

    /**
     * refreshBillingViews runs before viewModel4 is assigned, so subclass implementations must not
     * use it. Both LiveData observers are bound to this activity's lifecycle, so they stop
     * delivering once it is destroyed.
     */
    @Override
    public final void initEvents() {
        refreshBillingViews();
        viewModel4 = AppSdkCore.billingManager;
        actionButton.setOnClickListener(new SubscriptionClickListener(this, 3));
        refreshHelper = new SplitterTaskManager(this, new SubscriptionRefreshRunnable(this, 2));
        viewModel4.activity = this;
        viewModel4.connectionStateView.observe(this, new LoadingStateObserver(this, 0));
        viewModel4.purchaseFlowStateView.observe(this, new LoadingStateObserver(this, 1));
        runOnUiThread(new SubscriptionRefreshRunnable(this, 0));
    }

    /**
     * Gives four stops: the status bar color twice, then the navigation bar color twice.
     */
    @Override
    public final int[] getGradientColors(Resources resources) {
        return new int[]{getStatusBarColor(), getStatusBarColor(), getNavigationBarColor(), getNavigationBarColor()};
    }

    public abstract void bindItemView(View item, PlanItem sku, boolean checked);

    public abstract List getProductList();

    public abstract int getLayoutId2();

    public abstract Button getActionButton();

    public abstract void onComplete();

    public abstract ViewGroup getListContainer();

    /**
     * An empty or missing container means the rows are not inflated yet, so nothing is bound.
     */
    public final void refreshItemViews() {
        if (null == listContainer || listContainer.getChildCount() == 0) {
            return;
        }
        // The index moves in step with items. A missing child or a null item is skipped but still
        // advances the index, so later items stay on their own rows.
        int index = 0;
        for(PlanItem item : items) {
            final View container = listContainer.getChildAt(index);
            if(null != container && null != item) {
                bindItemView(container, item, (selectedItem == item));
                container.setOnClickListener(new ClickHandler(5, this, item));
            }
            index++;
        }
        // Posted after rebinding so the rest of the screen is refreshed too.
        runOnUiThread(new SubscriptionRefreshRunnable(this, 0));
    }

    public final void setButtonLoading(boolean loading) {
        // A true argument takes effect only while no purchase flow is running, meaning the
        // LiveData value is null or false. Otherwise control falls through, the button is disabled
        // and the pulse stops.
        if(loading && (viewModel4.purchaseFlowStateView.getValue() == null || !(Boolean) viewModel4.purchaseFlowStateView.getValue())) {
            actionButton.setEnabled(true);
            if(null == pulseAnimator) {
                // The value animates 0 → 0.2 → 0 over 1600 ms and repeats forever. Update listener
                // 4 receives each value.
                pulseAnimator = ValueAnimator.ofFloat(0, 0.2f, 0);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setDuration(1600);
                pulseAnimator.addUpdateListener(new AnimatorUpdateListener(this, 4));
            }
            pulseAnimator.start();
            return;
        }
        actionButton.setEnabled(false);
        if(null != pulseAnimator && pulseAnimator.isStarted()) {
            pulseAnimator.end();
        }
    }

    public abstract void refreshBillingViews();

    @Override
    public final void onProductsLoaded(List products) {
        if(products.size() != getProductList().size()) return;
        if(dataLoaded) return;
        purchases = products;

        if(!dataLoaded) {
            dataLoaded = true;
            if(null == items) {
                // Sorts in place with SortComparator(12). Whatever comes first afterwards becomes
                // the unit-price base for every plan.
                Collections.sort(purchases, new SortComparator(12));
                final int N = purchases.size();
                items = new ArrayList<>(N);
                HashMap<String, String> countryCodeMap = null;
                final Product mainSku = purchases.get(0);
                String locale;
                String symbol;
                String currencyCode;
                boolean isHottest;
                String label;
                Locale l;
                float totalMicros;
                float price;
                float discount;

                // Every plan is formatted in mainSku's currency, not its own.
                currencyCode = mainSku.priceCurrencyCode;
                for(Product sku : purchases) {
                    isHottest = sku.hottest;
                    symbol = "";
                    label = "";
                    if (isHottest) {
                        label = getString(R.string.hottest);
                    }
                    // Gives the price of sku.time units at mainSku's unit price. For example,
                    // priceMicros 4,990,000 with time 12 gives 59,880,000 micros, so price is
                    // 59.88.
                    totalMicros = (float)mainSku.priceMicros * sku.time;
                    price = totalMicros / 1000000;
                    // The map is built lazily on the first pass through the loop, and rebuilt if a
                    // failure below has discarded it.
                    if( null == countryCodeMap) {
                        countryCodeMap = new HashMap<String, String>();
                        countryCodeMap.put("USD", "en-US");
                        countryCodeMap.put("AED", "ar-AE");
                        countryCodeMap.put("AFN", "fa");
                        countryCodeMap.put("ALL", "sq");
                        countryCodeMap.put("AMD", "hy");
                        countryCodeMap.put("ARS", "es");
                        countryCodeMap.put("AUD", "en-AU");
                        countryCodeMap.put("AZN", "az");
                        countryCodeMap.put("BAM", "bs");
                        countryCodeMap.put("BGN", "bg");
                        countryCodeMap.put("BRL", "pt-BR");
                        countryCodeMap.put("CAD", "en-CA");
                        countryCodeMap.put("CNY", "zh-CN");
                        countryCodeMap.put("COP", "es-CO");
                        countryCodeMap.put("COU", "es-CO");
                        countryCodeMap.put("CRC", "es");
                        countryCodeMap.put("CUC", "es");
                        countryCodeMap.put("CUP", "es");
                        countryCodeMap.put("CZK", "cs");
                        countryCodeMap.put("EGP", "ar");
                        countryCodeMap.put("HKD", "zh-HK");
                        countryCodeMap.put("IDR", "id");
                        countryCodeMap.put("JPY", "jp");
                        countryCodeMap.put("KPW", "ko");
                        countryCodeMap.put("MOP", "zh-MO");
                        countryCodeMap.put("MXN", "es");
                        countryCodeMap.put("MYR", "ms-MY");
                        countryCodeMap.put("PLN", "pl");
                        countryCodeMap.put("RUB", "ru");
                        countryCodeMap.put("SAR", "ar-SA");
                        countryCodeMap.put("TWD", "zh-TW");
                        countryCodeMap.put("VND", "vi");
                    }
                    try {
                        // An unmapped code falls back to Locale.US. "pt-BR" splits at the hyphen
                        // into language pt and country BR, while "ru" becomes a language-only
                        // Locale.
                        locale = countryCodeMap.get(currencyCode);
                        if (TextUtils.isEmpty(locale)) {
                            l = Locale.US;
                        } else {
                            int ls = locale.indexOf("-");
                            if (-1 == ls) {
                                l = new Locale(locale);
                            } else {
                                final String lan = locale.substring(0, ls);
                                final String cou = locale.substring(ls + 1);
                                l = new Locale(lan, cou);
                            }
                        }
                        // The locale sets separators and symbol placement, and setCurrency fixes
                        // the currency itself. Currency.getInstance throws for codes it does not
                        // know.
                        Currency currency = Currency.getInstance(currencyCode);
                        NumberFormat format = NumberFormat.getCurrencyInstance(l);
                        format.setCurrency(currency);
                        symbol = format.format(price);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The fallback joins the code and the raw float, for example "XYZ59.88".
                        // It also drops the map, so the next product rebuilds it.
                        symbol = currencyCode + price;
                        countryCodeMap.clear();
                        countryCodeMap = null;
                    }
                    // Paying 29,990,000 against a total of 59,880,000 gives 1 − 0.5008 ≈ 0.499. A
                    // product priced exactly at its total, such as mainSku itself with time 1,
                    // gets 0.
                    discount = 1f - sku.priceMicros / totalMicros;
                    PlanItem item = new PlanItem(sku.id, sku.time, sku.timeUnit.name(), sku.price, discount, symbol, label, isHottest);
                    // If several products are hottest, the last one wins the selection.
                    if (isHottest) {
                        selectedItem = item;
                    }
                    items.add(item);
                }

                if (null == selectedItem) {
                    // no plan is marked as hottest: select the first one
                    selectedItem = items.get(0);
                }
            }
            // Runnable 1 is posted after the first accepted load, even when items already existed
            // and nothing was rebuilt.
            runOnUiThread(new SubscriptionRefreshRunnable(this, 1));
        }
    }

    /**
     * With at least one order, this computes whole days since install, truncated, so 3.5 days
     * becomes 3. The value stays -1 if the package lookup throws. It then logs event 2 with the
     * first order's sku. The refresh is posted even for a null or empty list.
     */
    @Override
    public void onDetailsLoaded(List details) {
        skuDetails = details;
        if(null != details && !details.isEmpty()) {
            final Order sku = (Order) details.get(0);
            int installDays = -1;
            try {
                final long installTs = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                installDays = (int) ((System.currentTimeMillis() - installTs) / DateUtils.DAY_IN_MILLIS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventCallbacks.instance.logEvent(2, sku.sku, fromSource, installDays, trackingLabel);
        }
        runOnUiThread(new SubscriptionRefreshRunnable(this, 0));
    }

    @Override
    public final void onFailure() {

    }

    @Override
    public final void showErrorToast() {
        Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSkuListUpdated(ArrayList skuDetails) {
        this.skuDetails = skuDetails;
        runOnUiThread(new SubscriptionRefreshRunnable(this, 0));
    }

    @Override
    public final void onBackPressed() {
        handleBackPress();
    }

    public final void handleBackPress() {
        // Any one of these conditions closes the screen at once: already subscribed, no products,
        // no selected plan, a dialog already shown, or the action button disabled.
        if(AppSdkCore.isSubscribed() || null == purchases || purchases.isEmpty() || null == selectedItem || dialogShown || !actionButton.isEnabled()) {
            finish();
            return;
        }
        final View decorView = LayoutInflater.from(this).inflate(R.layout.dialog_subscription_back, null);
        // The dialog is not cancelable, so only its close and action views leave it. Clearing the
        // window background leaves only the inflated layout visible.
        final AppDialog dialog = new ActivityDialogBuilder(this)
                .setView(decorView)
                .setCancelable(false)
                .create();
        dialog.getWindow().getDecorView().setBackground(null);
        final View close = decorView.findViewById(R.id.close);
        close.setOnClickListener(new DialogActionClickListener(this, dialog, 0));
        final TextView offer = decorView.findViewById(R.id.offer_text);
        final int textId;
        // Time 12 selects the yearly text and time 3 the quarterly text. Any other value, such as
        // 1 or 6, selects the monthly text. The text is then formatted with selectedItem.price.
        final int time = selectedItem.time;
        if(time == 12) {
            textId = R.string.offer_yearly;
        } else if(time == 3) {
            textId = R.string.offer_quarterly;
        } else {
            textId = R.string.offer_monthly;
        }
        offer.setText(String.format(getString(textId), selectedItem.price));
        final TextView action = decorView.findViewById(R.id.dialog_action);
        action.setOnClickListener(new DialogActionClickListener(this, dialog, 1));
        // Close and action use DialogActionClickListener codes 0 and 1. The show listener receives
        // the action view, and dismissal goes to DismissListener 14.
        dialog.setOnShowListener(new DialogShowListener(this, action, 1));
        dialog.setOnDismissListener(new DismissListener(this, 14));
        dialog.show();
    }

    @Override
    public final void onDestroy() {
        viewModel4.activity = null;
        super.onDestroy();
        if(null != refreshHelper) ((Handler) refreshHelper.handler).removeCallbacks((Runnable) refreshHelper.hideRunnable);
        if(null != pulseAnimator && pulseAnimator.isStarted()) {
            pulseAnimator.end();
        }
    }
}
