/*
 * Empty view state for the premium screen; its behaviour comes entirely from MVPBaseViewState.
 */
package com.obrazo.reception.dosell.screens.premium;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class DosellPremiumViewState extends MVPBaseViewState implements DosellPremiumContract.ViewState {
}
