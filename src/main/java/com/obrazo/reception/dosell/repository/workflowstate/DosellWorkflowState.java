/*
 * Holds one flag, whether the dispenser workflow must end now. Both accessors are synchronized, so
 * a value set on one thread is seen by reads on any other.
 */
package com.obrazo.reception.dosell.repository.workflowstate;

import com.obrazo.reception.storage.UserSettings;

/**
 * The flags the dispenser screens share while the app runs.
 */
public class DosellWorkflowState {

    /**
     * Starts false, the Java default, until a caller sets it.
     */
    private boolean needFinishDosellWorkflowNow;

    public DosellWorkflowState(UserSettings userSettings) {
    }

    public synchronized boolean isNeedFinishDosellWorkflowNow() {
        return needFinishDosellWorkflowNow;
    }

    public synchronized void setNeedFinishDosellWorkflowNow(boolean needFinishDosellWorkflowNow) {
        this.needFinishDosellWorkflowNow = needFinishDosellWorkflowNow;
    }
}
