/*
 * Hatch view state with no fields beyond MVPBaseViewState.
 */
package com.obrazo.reception.dosell.screens.open_hatch;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class OpenHatchViewState extends MVPBaseViewState implements OpenHatchContract.ViewState {
}
