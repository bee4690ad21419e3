/*
 * Navigates away from the configuration fragment by finishing its host activity. After a save
 * during an initial configuration, it first starts the menu, so the user lands there instead of
 * going back. With any other host, done() only finishes.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellActivity;
import com.obrazo.reception.dosell.screens.menu.DosellMenuActivity;

public class DosellConfigFragmentRouter implements DosellConfigFragmentContract.Router {
    private final FragmentActivity activity;

    public DosellConfigFragmentRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done() {
        if (activity instanceof ConfigDosellActivity && ((ConfigDosellActivity) activity).isInitialConfiguration()) {
            DosellMenuActivity.start(activity);
        }
        activity.finish();
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
