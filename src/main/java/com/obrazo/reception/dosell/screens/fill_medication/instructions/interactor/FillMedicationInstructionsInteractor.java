/*
 * Maps a fill operation number to the string resource that holds its instructions.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions.interactor;

import androidx.annotation.StringRes;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.screens.fill_medication.activity.interactor.FillMedicationInteractor;

public class FillMedicationInstructionsInteractor {

    /**
     * The instructions for a fill operation, as FillMedicationInteractor numbers them.
     */
    @StringRes
    public int getInstructions(int operation) {
        // Only the splice and reload constants have their own text. Any other value, including one
        // outside FillMedicationInteractor's numbering, gets the insert-new-strip text. For
        // example, OPERATION_RELOAD_PREVIOUS_STRIP returns
        // fill_medication_instructions_reload_previous_strip.
        switch (operation) {
            case FillMedicationInteractor.OPERATION_SPLICE_CURRENT_STRIP:
                return R.string.fill_medication_instructions_splice_current_strip;
            case FillMedicationInteractor.OPERATION_RELOAD_PREVIOUS_STRIP:
                return R.string.fill_medication_instructions_reload_previous_strip;
            default:
                return R.string.fill_medication_instructions_insert_new_strip;
        }
    }
}
