/*
 * Maps a list position to a manual fragment and pushes it into the host activity's container on
 * the back stack.
 */
package com.obrazo.reception.dosell.screens.manuals.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.screens.instructions.ConnectInstructionsFragment;
import com.obrazo.reception.dosell.screens.instructions.FillMedicationManualFragment;
import com.obrazo.reception.dosell.screens.instructions.UnloadStripManualFragment;

public class ManualsFragmentRouter implements ManualsFragmentContract.Router {
    private final FragmentActivity activity;

    public ManualsFragmentRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openManual(int manual) {
        Fragment fragment;
        // Position 0 gives the connect instructions and 1 gives the medication filling manual;
        // every other value, including 2, negatives and larger numbers, falls through to strip
        // unloading.
        if (manual == 0) {
            fragment = new ConnectInstructionsFragment();
        } else if (manual == 1) {
            fragment = new FillMedicationManualFragment();
        } else {
            fragment = new UnloadStripManualFragment();
        }
        // Replace plus addToBackStack lets back, or the instructions router's pop, bring the list
        // back.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dosellContainer, fragment)
                .addToBackStack(null)
                .commit();
    }
}
