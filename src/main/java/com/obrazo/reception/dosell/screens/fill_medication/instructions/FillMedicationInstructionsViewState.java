/*
 * Adds no state to the MVP base view state; it exists to type this screen's presenter.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class FillMedicationInstructionsViewState extends MVPBaseViewState implements FillMedicationInstructionsContract.ViewState {
}
