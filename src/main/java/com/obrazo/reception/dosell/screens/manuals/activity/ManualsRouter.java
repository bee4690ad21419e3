/*
 * Routes the manuals activity's exit by finishing the host activity, which closes the list and any
 * open manual together.
 */
package com.obrazo.reception.dosell.screens.manuals.activity;

import androidx.fragment.app.FragmentActivity;

public class ManualsRouter implements ManualsContract.Router {
    private final FragmentActivity activity;

    public ManualsRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
