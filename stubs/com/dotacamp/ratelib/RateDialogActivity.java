package com.dotacamp.ratelib;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.MathUtils;
import helper.ActivityHelper;
import ui.ActionClickListener;
import ui.RateDialog;

/**
 * Stand-in for the outside rate library's prompt screen (com.dotacamp.ratelib), which no registry
 * serves. The rate prompt: five stars in a row, each tagged with its rating. A rating of
 * STORE_RATING or more is kept (prefs rate_clicked, rate_time_last, rate_timestamp, which
 * RateState.shouldShow and Analytics.checkRatePrompt read) and the app's store page opens; a lower
 * one goes to the app's feedback branch, ActionClickListener kind 0 (prefs rate_feedback_*, then
 * RateState.onRated, which opens the feedback form). Either way the rating is reported
 * (RateState.reportRating) and the prompt closes.
 */
public class RateDialogActivity extends Activity implements View.OnClickListener {
    public static final int STORE_RATING = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout stars = new LinearLayout(this);
        stars.setOrientation(LinearLayout.HORIZONTAL);
        stars.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        stars.setPadding(pad, pad, pad, pad);
        for (int rating = 1; rating <= 5; rating++) {
            TextView star = new TextView(this);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            star.setPadding(pad / 2, 0, pad / 2, 0);
            star.setTag(rating);
            star.setOnClickListener(this);
            stars.addView(star);
        }
        setContentView(stars);
    }

    @Override
    public void onClick(View star) {
        int rating = (Integer) star.getTag();
        if (rating < STORE_RATING) {
            new ActionClickListener(this, 0).onClick(star);
            return;
        }
        long now = System.currentTimeMillis();
        MathUtils.put(getApplicationContext(), "rate_clicked", true);
        MathUtils.put(getApplicationContext(), "rate_time_last", now);
        MathUtils.put(getApplicationContext(), "rate_timestamp", now);
        ActivityHelper.openStore(this, "com.android.vending");
        finish();
        RateDialog.rateState.reportRating(rating);
    }
}
