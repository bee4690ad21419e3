/*
 * Adds no state to MVPBaseViewState for the connection activity.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.activity;

import com.strikersoft.mvp_template.MVPBaseViewState;

public class ConnectToDosellViewState extends MVPBaseViewState implements ConnectToDosellContract.ViewState {
}
