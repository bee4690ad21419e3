/*
 * Navigates from the initial form by swapping the container's fragment for DosellConfigFragment,
 * or ends the host activity.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragment;

public class InitialConfigDosellRouter implements InitialConfigDosellContract.Router {
    private final FragmentActivity activity;

    public InitialConfigDosellRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openDosellConfig() {
        // The replace is not added to the back stack, so Back does not reverse it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dosellContainer, new DosellConfigFragment())
                .commit();
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
