package com.dotacamp.ratelib;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.ActionClickListener;

/**
 * Stand-in for the outside rate library's prompt screen (com.dotacamp.ratelib), which no registry
 * serves. The rate prompt: five stars in a row. A tap on star n reports rating n through
 * ActionClickListener kind 0 (which stores the prompt's counters in ui.RateDialog.rateState's
 * terms and finishes this screen).
 */
public class RateDialogActivity extends Activity {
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
            star.setOnClickListener(new ActionClickListener(this, 0));
            stars.addView(star);
        }
        setContentView(stars);
    }
}
