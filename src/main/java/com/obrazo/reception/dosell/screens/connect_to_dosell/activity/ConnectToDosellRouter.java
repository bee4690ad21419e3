/*
 * Moves back in the connection flow: back pops one fragment back-stack entry, or closes the
 * activity when none remains, as on the first connect screen, which is added without one.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.activity;

import androidx.fragment.app.FragmentActivity;

public class ConnectToDosellRouter implements ConnectToDosellContract.Router {
    private final FragmentActivity activity;

    public ConnectToDosellRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void back() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
