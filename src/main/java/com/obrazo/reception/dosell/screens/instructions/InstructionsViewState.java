/*
 * Empty view state for the instructions screen that adds nothing to the base state.
 */
package com.obrazo.reception.dosell.screens.instructions;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class InstructionsViewState extends MVPBaseViewState implements InstructionsContract.ViewState {
}
