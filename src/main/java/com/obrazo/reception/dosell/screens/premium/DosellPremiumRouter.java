/*
 * Routes the premium screen to login: starts LoginActivity from the held activity, then finishes
 * that activity so it is removed from the back stack.
 */
package com.obrazo.reception.dosell.screens.premium;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.ui.activity.LoginActivity;

public class DosellPremiumRouter implements DosellPremiumContract.Router {
    private final FragmentActivity activity;

    public DosellPremiumRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openLogin() {
        LoginActivity.start(activity);
        activity.finish();
    }
}
