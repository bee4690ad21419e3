/*
 * Adds no state to MVPBaseViewState for the connect screen.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class ConnectFragmentViewState extends MVPBaseViewState implements ConnectFragmentContract.ViewState {
}
