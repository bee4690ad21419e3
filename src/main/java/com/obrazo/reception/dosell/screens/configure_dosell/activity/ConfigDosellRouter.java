/*
 * Performs the configuration screen's one navigation step by finishing the activity it was given,
 * which returns to the screen below.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.activity;

import androidx.fragment.app.FragmentActivity;

public class ConfigDosellRouter implements ConfigDosellContract.Router {
    private final FragmentActivity activity;

    public ConfigDosellRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
