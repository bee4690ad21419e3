/*
 * Decides where the hatch screen leads: inside a fill it reports the step done to
 * FillMedicationActivity, otherwise it pops the back stack to the screen that pushed it.
 */
package com.obrazo.reception.dosell.screens.open_hatch;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;

public class OpenHatchRouter implements OpenHatchContract.Router {
    private final FragmentActivity activity;

    public OpenHatchRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void forward() {
        if (activity instanceof FillMedicationActivity) {
            ((FillMedicationActivity) activity).onStepDone();
        } else {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
