/*
 * Navigation for the not-yet-configured confirmation screen: confirm starts the configuration
 * activity, and back pops the host activity's fragment back stack.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellActivity;

public class ConfirmNotConfiguredRouter implements ConfirmNotConfiguredContract.Router {
    private final FragmentActivity activity;

    public ConfirmNotConfiguredRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openConfiguration() {
        ConfigDosellActivity.start(activity, true);
    }

    @Override
    public void back() {
        // popBackStack runs asynchronously and does nothing on an empty back stack.
        activity.getSupportFragmentManager().popBackStack();
    }
}
