package com.obrazo.reception.dosell.screens.fill_medication.select_operation;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;

public class FMSelectOperationRouter implements FMSelectOperationContract.Router {
    private final FragmentActivity activity;

    public FMSelectOperationRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * operation is the spinner's position; the fill activity opens that
     * operation's first step.
     */
    @Override
    public void forward(int operation) {
        ((FillMedicationActivity) activity).onOperationSelected(operation);
    }
}
