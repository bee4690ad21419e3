/*
 * Adds nothing to the base view state; it only binds it to this screen's contract.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_name;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class FillMedicationConfirmNameViewState extends MVPBaseViewState implements FillMedicationConfirmNameContract.ViewState {
}
