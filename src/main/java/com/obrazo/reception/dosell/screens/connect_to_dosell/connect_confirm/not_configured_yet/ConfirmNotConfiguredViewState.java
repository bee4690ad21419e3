/*
 * Empty view state for the not-yet-configured confirmation screen, adding nothing to its base.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class ConfirmNotConfiguredViewState extends MVPBaseViewState implements ConfirmNotConfiguredContract.ViewState {
}
