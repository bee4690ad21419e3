/*
 * Moves the fill flow on by telling the host activity that this step is done.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;

public class FillMedicationInstructionsRouter implements FillMedicationInstructionsContract.Router {
    private final FragmentActivity activity;

    public FillMedicationInstructionsRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The cast throws ClassCastException if the host is not a FillMedicationActivity.
     */
    @Override
    public void forward() {
        ((FillMedicationActivity) activity).onStepDone();
    }
}
