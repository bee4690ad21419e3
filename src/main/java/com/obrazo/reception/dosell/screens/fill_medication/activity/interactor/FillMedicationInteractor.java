package com.obrazo.reception.dosell.screens.fill_medication.activity.interactor;

import java.util.Arrays;
import java.util.List;

/**
 * The steps of each fill operation. The operations are the positions of the select-operation
 * screen: insert a new strip, splice the current strip, reload the previous strip.
 */
public class FillMedicationInteractor {

    public static final int OPERATION_INSERT_NEW_STRIP = 0;
    public static final int OPERATION_SPLICE_CURRENT_STRIP = 1;
    public static final int OPERATION_RELOAD_PREVIOUS_STRIP = 2;

    public enum Step {
        INSTRUCTIONS, OPEN_HATCH, REMOVE_EMPTY_SATCHET, CONFIRM_NAME, DATE_LAST_SATCHET, LOAD_STRIP
    }

    public List<Step> getSteps(int operation) {
        switch (operation) {
            case OPERATION_INSERT_NEW_STRIP:
                return Arrays.asList(Step.INSTRUCTIONS, Step.OPEN_HATCH, Step.REMOVE_EMPTY_SATCHET,
                        Step.CONFIRM_NAME, Step.DATE_LAST_SATCHET, Step.LOAD_STRIP);
            case OPERATION_SPLICE_CURRENT_STRIP:
                return Arrays.asList(Step.INSTRUCTIONS, Step.OPEN_HATCH, Step.CONFIRM_NAME,
                        Step.DATE_LAST_SATCHET, Step.LOAD_STRIP);
            case OPERATION_RELOAD_PREVIOUS_STRIP:
                return Arrays.asList(Step.INSTRUCTIONS, Step.OPEN_HATCH, Step.LOAD_STRIP);
            default:
                throw new IllegalArgumentException("Unknown fill operation: " + operation);
        }
    }
}
