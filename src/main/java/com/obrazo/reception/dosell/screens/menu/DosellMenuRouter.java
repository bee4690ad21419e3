/*
 * Routes the dispenser menu by starting the other activity on top of it or by finishing the host
 * activity.
 */
package com.obrazo.reception.dosell.screens.menu;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.premium.DosellPremiumActivity;

public class DosellMenuRouter implements DosellMenuContract.Router {
    private final FragmentActivity activity;

    public DosellMenuRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openPremium() {
        // Starts a separate activity, so the menu stays below it on the activity stack.
        DosellPremiumActivity.start(activity);
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
