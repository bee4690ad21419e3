/*
 * Adds no state to the MVP base view state for this screen.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class LoadStripViewState extends MVPBaseViewState implements LoadStripContract.ViewState {
}
