/*
 * Menu view state with no fields beyond those of MVPBaseViewState.
 */
package com.obrazo.reception.dosell.screens.menu.main;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class DosellMenuFragmentViewState extends MVPBaseViewState implements DosellMenuFragmentContract.ViewState {
}
