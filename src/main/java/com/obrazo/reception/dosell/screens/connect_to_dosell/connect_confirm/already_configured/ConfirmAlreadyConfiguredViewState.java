/*
 * Empty view state for the already-configured confirmation screen; it adds nothing to its base.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class ConfirmAlreadyConfiguredViewState extends MVPBaseViewState implements ConfirmAlreadyConfiguredContract.ViewState {
}
