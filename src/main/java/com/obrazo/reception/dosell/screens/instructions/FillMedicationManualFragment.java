/*
 * Fills the shared instruction page with the fill-medication title and text resources; the layout
 * and the close button come from the base class.
 */
package com.obrazo.reception.dosell.screens.instructions;

import com.obrazo.reception.R;

/**
 * How to fill medication.
 */
public class FillMedicationManualFragment extends AbstractInstructionsFragment {
    @Override
    protected int getInstructionsTitle() {
        return R.string.dosell_manual_fill_medication;
    }

    @Override
    protected int getInstructions() {
        return R.string.dosell_manual_fill_medication_text;
    }
}
