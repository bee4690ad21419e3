/*
 * Adds no state to the base view state and only supplies the contract's type.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class DosellConfigFragmentViewState extends MVPBaseViewState implements DosellConfigFragmentContract.ViewState {
}
