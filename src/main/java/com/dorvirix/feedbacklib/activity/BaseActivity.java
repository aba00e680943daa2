/*
 * After its parent's bar setup, initializes the feedback SDK with the activity, then with the
 * application context.
 */
package com.dorvirix.feedbacklib.activity;

import feedback.FeedbackSdk;

import android.os.Bundle;

import com.dorvirix.common.BaseRootActivity;

public class BaseActivity extends BaseRootActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedbackSdk.initialize(this);
        FeedbackSdk.initialize(getApplicationContext());
    }

}
