/*
 * Keeps the app-wide activity stack in ActivityStackManager in step with this activity's
 * lifecycle: the activity is pushed on create, popped on finish when it is on top, and removed on
 * destroy.
 */
package com.dorvirix.musiclib.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dorvirix.common.BaseRootActivity;

import java.util.Stack;

import app.core.ActivityStackManager;
import app.core.AppContextHolder;

public class BaseActivity extends BaseRootActivity{

    @Override
    public final void finish() {
        super.finish();
        ActivityStackManager instance = AppContextHolder.manager;
        Stack<Activity> stack = instance.stack;
        if (!stack.isEmpty() && this == stack.peek()) {
            stack.pop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager instance = AppContextHolder.manager;
        instance.stack.push(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStackManager instance = AppContextHolder.manager;
        Stack<Activity> stack = instance.stack;
        // Covers activities that were not on top when they finished; an activity already popped in
        // finish is simply not found here.
        stack.remove(this);
    }
}
