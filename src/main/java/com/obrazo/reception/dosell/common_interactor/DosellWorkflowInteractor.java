package com.obrazo.reception.dosell.common_interactor;

import com.obrazo.reception.dosell.repository.workflowstate.DosellWorkflowState;

/**
 * Lets one dispenser screen tell the others that the whole workflow ends now, e.g. after a
 * disconnect from the menu.
 */
public class DosellWorkflowInteractor {

    private final DosellWorkflowState dosellWorkflowState;

    public DosellWorkflowInteractor(DosellWorkflowState dosellWorkflowState) {
        this.dosellWorkflowState = dosellWorkflowState;
    }

    public void needFinishDosellWorkflowNow(boolean needFinish) {
        dosellWorkflowState.setNeedFinishDosellWorkflowNow(needFinish);
    }

    public boolean isNeedFinishDosellWorkflowNow() {
        return dosellWorkflowState.isNeedFinishDosellWorkflowNow();
    }
}
