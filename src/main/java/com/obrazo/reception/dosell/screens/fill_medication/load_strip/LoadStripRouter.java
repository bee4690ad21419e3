/*
 * Routes the load-strip step: forward tells the fill activity the step is done, and cancel closes
 * the host activity.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;

public class LoadStripRouter implements LoadStripContract.Router {
    private final FragmentActivity activity;

    public LoadStripRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Throws ClassCastException if the host is not a FillMedicationActivity.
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
