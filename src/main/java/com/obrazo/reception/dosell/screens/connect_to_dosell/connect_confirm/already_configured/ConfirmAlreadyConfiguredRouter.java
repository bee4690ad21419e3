/*
 * Navigation for the already-configured confirmation screen: one action starts the menu activity,
 * and the other pops the host activity's fragment back stack.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.menu.DosellMenuActivity;

public class ConfirmAlreadyConfiguredRouter implements ConfirmAlreadyConfiguredContract.Router {
    private final FragmentActivity activity;

    public ConfirmAlreadyConfiguredRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openDosellMenu() {
        DosellMenuActivity.start(activity);
    }

    @Override
    public void back() {
        // popBackStack is queued rather than run at once, and it does nothing when the back stack
        // is empty.
        activity.getSupportFragmentManager().popBackStack();
    }
}
