/*
 * Empty view state for the manuals activity that adds nothing to the base load state.
 */
package com.obrazo.reception.dosell.screens.manuals.activity;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class ManualsViewState extends MVPBaseViewState implements ManualsContract.ViewState {
}
