/*
 * Routes the confirm press by calling onStepDone on the hosting activity; the cast throws unless
 * that host is a FillMedicationActivity.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;

public class ConfirmRemoveEmptySatchetRouter implements ConfirmRemoveEmptySatchetContract.Router {
    private final FragmentActivity activity;

    public ConfirmRemoveEmptySatchetRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void forward() {
        ((FillMedicationActivity) activity).onStepDone();
    }
}
