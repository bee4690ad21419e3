/*
 * Adds no state to the MVP base view state; it exists to type the operation-selection presenter.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class FMSelectOperationViewState extends MVPBaseViewState implements FMSelectOperationContract.ViewState {
}
