/*
 * Empty view state for the manuals list that adds nothing to the base state.
 */
package com.obrazo.reception.dosell.screens.manuals.main;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class ManualsFragmentViewState extends MVPBaseViewState implements ManualsFragmentContract.ViewState {
}
