/*
 * Adds no state to MVPBaseViewState for the initial-configuration screen.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class InitialConfigDosellViewState extends MVPBaseViewState implements InitialConfigDosellContract.ViewState {
}
