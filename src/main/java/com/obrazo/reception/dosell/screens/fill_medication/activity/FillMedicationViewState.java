package com.obrazo.reception.dosell.screens.fill_medication.activity;

import com.strikersoft.mvp_template.MVPBaseViewState;

/**
 * The chosen operation, the step reached and the date of the last sachet entered.
 */
public class FillMedicationViewState extends MVPBaseViewState implements FillMedicationContract.ViewState {
    int operation;
    int stepIndex;
    long lastSatchetDate;
}
