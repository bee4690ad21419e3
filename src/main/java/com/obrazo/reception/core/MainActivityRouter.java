package com.obrazo.reception.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the flavour's main screen. FlavorModule provides the instance.
 */
public interface MainActivityRouter {

    Intent prepareStartIntent(Context context);

    void startMainActivity(Activity activity);

    /**
     * Opens the main screen with the action and extras of src.
     */
    void startMainActivity(Activity activity, Intent src);
}
