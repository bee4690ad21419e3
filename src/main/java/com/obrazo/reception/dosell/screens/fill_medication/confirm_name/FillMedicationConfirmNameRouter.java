/*
 * Turns the presenter's two outcomes into activity calls: forward reports the step done to the
 * hosting FillMedicationActivity, and cancel finishes the activity.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_name;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;

public class FillMedicationConfirmNameRouter implements FillMedicationConfirmNameContract.Router {
    private final FragmentActivity activity;

    public FillMedicationConfirmNameRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The cast throws a ClassCastException unless the host is a FillMedicationActivity.
     */
    @Override
    public void forward() {
        ((FillMedicationActivity) activity).onStepDone();
    }

    @Override
    public void cancel() {
        activity.finish();
    }
}
