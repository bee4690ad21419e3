/*
 * Adds nothing to the base view state; it only ties the base class to this screen's contract.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class ConfirmRemoveEmptySatchetViewState extends MVPBaseViewState implements ConfirmRemoveEmptySatchetContract.ViewState {
}
