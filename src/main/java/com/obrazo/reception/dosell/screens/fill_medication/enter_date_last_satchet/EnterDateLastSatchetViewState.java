/*
 * Adds nothing to the base view state; it only binds the base class to this screen's contract.
 */
package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class EnterDateLastSatchetViewState extends MVPBaseViewState implements EnterDateLastSatchetContract.ViewState {
}
