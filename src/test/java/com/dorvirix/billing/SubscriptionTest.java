/*
 * Drives the paywall activities against the billing client's test purchases and a local
 * PurchaseConfirmServer. The app.api.host property points the app's confirmation at that server. A
 * purchase counts, through AppSdkCore.isPremium(), only once the server has confirmed its token.
 * tearDown clears the recorded purchases, the property and the server, so no test's state reaches
 * the next one.
 */
package com.dorvirix.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.util.AppSdkCore;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import java.util.ArrayList;
import java.util.List;
import localserver.PurchaseConfirmServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The paywalls and the purchase check: plans come from the Play stand-in with prices; a purchase
 * flow that Play cancels leaves the user unpaid; a purchase that a test recorded goes through the
 * app's own purchase sync and the confirmation server (the local stand-in) and makes the user pro.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails mid-test.
     */
    private PurchaseConfirmServer server;

    @After
    public void tearDown() {
        BillingClient.clearTestPurchases();
        System.clearProperty("app.api.host");
        if (server != null) server.stop();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background confirmation work included). */
    private static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s; it returns the result, not throwing, so callers
        // assert on it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        return done.getAsBoolean();
    }

    /**
     * Collects only visible TextViews, in child order, so hidden labels never reach the expected
     * lists.
     */
    private static List<String> texts(ViewGroup row) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) list.add(((TextView) v).getText().toString());
        }
        return list;
    }

    private static void recordPurchase(String sku, String token) throws Exception {
        // Builds the purchase from its JSON with a literal signature string; only the product and
        // the token vary between tests.
        BillingClient.recordTestPurchase(BillingClient.ProductType.SUBS, new Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1700000000000,"
                        + "\"purchaseState\":1,\"autoRenewing\":true,\"acknowledged\":true}", "sig"));
    }

    @Test
    public void guidePaywallListsThePlansWithPricesAndACancelledPurchaseLeavesTheUserUnpaid() {
        GuideSubActivity guide = Robolectric.buildActivity(GuideSubActivity.class,
                new Intent().putExtra("from", "splash_guide")).setup().get();
        idle();
        ViewGroup plans = guide.findViewById(R.id.subList);
        // The guide paywall shows two plans, the pro paywall three.
        assertEquals(2, plans.getChildCount());
        assertEquals(List.of("1", "Month", "$2.99"), texts((ViewGroup) plans.getChildAt(0)));
        // The yearly plan is the hottest: selected, priced against 12 monthly payments.
        assertEquals(List.of("12", "Months", "$17.99", "$35.88", "50% off"), texts((ViewGroup) plans.getChildAt(1)));
        assertEquals("sub_yearly", guide.selectedItem.sku);

        // No purchase was recorded, so the purchase flow ends cancelled.
        guide.findViewById(R.id.action).performClick();
        idle();
        assertFalse(AppSdkCore.isPremium());
        assertFalse(guide.isFinishing());
        // A cancelled purchase neither closes the paywall nor starts another screen.
        assertNull(Shadows.shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void aRecordedPurchaseIsConfirmedByTheServerAndMakesTheUserPro() throws Exception {
        server = new PurchaseConfirmServer();
        // start(0) gets a port for the server; its return value becomes the host the app confirms
        // purchases with.
        System.setProperty("app.api.host", server.start(0));
        // A pro feature's paywall opener: the feature becomes the "from" extra.
        Activity home = Robolectric.buildActivity(
                vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity.class).setup().get();
        // The feature name is passed on as the paywall's "from" extra.
        helper.ActivityHelper.openPremium(home, "online_music");
        Intent paywall = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("online_music", paywall.getStringExtra("from"));
        ProfessionalSubActivity pro = Robolectric.buildActivity(ProfessionalSubActivity.class, paywall).setup().get();
        idle();
        assertEquals(3, ((ViewGroup) pro.findViewById(R.id.subList)).getChildCount());
        // The user buys the yearly plan (the selected one): Play's answer is the test's purchase.
        recordPurchase("sub_yearly", "token-yearly");
        pro.findViewById(R.id.action).performClick();
        // Premium shows up only after the background confirmation has reached the server.
        assertTrue(await(AppSdkCore::isPremium));
        // Exactly one confirmation, carrying the recorded token.
        assertEquals(List.of("token-yearly"), server.confirmed);
        assertTrue(AppSdkCore.isSubscribed() && AppSdkCore.isPro());

        // The order shows on the paywall: the menu offers Manage, which opens the plan.
        assertTrue(await(() -> pro.skuDetails != null && !pro.skuDetails.isEmpty()));
        // A RoboMenuItem with the Manage id calls the menu handler directly, with no real menu
        // shown.
        pro.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_manage));
        Intent manage = Shadows.shadowOf(pro).getNextStartedActivity();
        assertEquals(ManageProfessionalActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("sub_yearly", manage.getStringExtra("sku"));
        ManageProfessionalActivity plan = Robolectric.buildActivity(ManageProfessionalActivity.class, manage).setup().get();
        idle();
        // The plan screen's subtitle matches the yearly offer text, showing the sku passed
        // through.
        assertEquals(pro.getString(R.string.offer_yearly), plan.subtitleView.getText().toString());

        // A pro user's splash goes straight home instead of to the guide paywall.
        Activity splash = Robolectric.buildActivity(
                vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplashActivity.class).setup().get();
        Intent next = null;
        // Moves the clock up to 12 s, one second at a time, until the splash starts its next
        // screen.
        for (int s = 0; s < 12 && next == null; s++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity.class.getName(),
                next.getComponent().getClassName());
    }

    @Test
    public void withoutServerConfirmationOrOnceThePurchaseIsGoneTheUserIsNotPro() throws Exception {
        // The purchase exists, but its confirmation can't reach the (placeholder) server.
        recordPurchase("sub_monthly", "token-monthly");
        // Built with no intent, so it has no "from" extra.
        ProfessionalSubActivity pro = Robolectric.buildActivity(ProfessionalSubActivity.class).setup().get();
        assertTrue(await(() -> pro.skuDetails != null && !pro.skuDetails.isEmpty()));
        // Gives the failed confirmation time to finish, so the premium check below isn't just
        // early.
        Thread.sleep(300);
        idle();
        assertFalse(AppSdkCore.isPremium());

        // Confirmed, then refunded: the next purchase sync finds nothing and clears the state.
        server = new PurchaseConfirmServer();
        System.setProperty("app.api.host", server.start(0));
        // A fresh sync with the server now reachable confirms the recorded purchase.
        AppSdkCore.billingManager.queryExistingPurchases();
        assertTrue(await(AppSdkCore::isPremium));
        // Removing the purchase acts like a refund: the next sync sees no purchase and must clear
        // premium.
        BillingClient.clearTestPurchases();
        AppSdkCore.billingManager.queryExistingPurchases();
        assertTrue(await(() -> !AppSdkCore.isPremium()));
    }

    @Test
    public void theSaleScreenCountsDownOffersThePurchaseOnLeavingAndEndsAfterThirtyMinutes() {
        // The deep link names the sale sku and the plan it discounts.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "vremover://limited_sale/discount?sku=sub_yearly_sale&original=sub_yearly"));
        com.dorvirix.android.donate.components.activity.LimitedSaleSubDiscountActivity sale = Robolectric.buildActivity(
                com.dorvirix.android.donate.components.activity.LimitedSaleSubDiscountActivity.class, link).setup().get();
        idle();
        assertEquals("$11.99", sale.priceTextView.getText().toString());
        assertEquals("$17.99", sale.originalPriceTextView.getText().toString());
        // 1 − 11.99 / 17.99 ≈ 0.334, shown as 33%.
        assertEquals("33%", sale.discountTextView.getText().toString());
        assertEquals("12 months", sale.priceTimeTextView.getText().toString());
        // The countdown starts at 30 minutes and has already ticked once after setup.
        assertTrue(sale.countingDownView.getText().toString().startsWith("29:59"));

        // Leaving asks once more; taking the offer runs the purchase, which Play cancels here.
        sale.findViewById(com.dorvirix.android.donate.R.id.donate_button_exit).performClick();
        // Leaving does not close the screen at once; it shows a dialog that offers the purchase.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(com.dorvirix.android.donate.R.id.dialog_confirm_button).performClick();
        idle();
        // The purchase is cancelled, so the sale screen stays open and the user stays unpaid.
        assertFalse(sale.isFinishing());
        assertFalse(AppSdkCore.isPremium());

        // After 15 minutes of clock, 14:59 remains.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(15));
        assertTrue(sale.countingDownView.getText().toString().startsWith("14:59"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(15));
        // Another 15 minutes makes 30, and the sale screen closes itself.
        assertTrue(sale.isFinishing());
    }
}
