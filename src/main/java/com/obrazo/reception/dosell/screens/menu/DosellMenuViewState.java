/*
 * Empty view state for the dispenser menu that adds nothing to the base load state.
 */
package com.obrazo.reception.dosell.screens.menu;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class DosellMenuViewState extends MVPBaseViewState implements DosellMenuContract.ViewState {
}
