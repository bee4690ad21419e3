/*
 * Implements MainActivityRouter by passing each call straight to MainActivity's static helpers.
 */
package com.obrazo.reception.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrazo.reception.ui.activity.MainActivity;

/**
 * Opens ui.activity.MainActivity.
 */
public class DefaultMainActivityRouterImpl implements MainActivityRouter {

    @Override
    public Intent prepareStartIntent(Context context) {
        return MainActivity.prepareStartIntent(context);
    }

    @Override
    public void startMainActivity(Activity activity) {
        MainActivity.start(activity);
    }

    /**
     * The caller's intent goes to MainActivity.start together with the activity, and MainActivity
     * decides what to take from it.
     */
    @Override
    public void startMainActivity(Activity activity, Intent src) {
        MainActivity.start(activity, src);
    }
}
