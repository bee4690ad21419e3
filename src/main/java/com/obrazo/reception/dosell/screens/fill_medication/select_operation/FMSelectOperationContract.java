/*
 * Declares the select-operation screen's MVP roles: the presenter receives the chosen menu
 * position and the router's forward takes that same integer, while view and view state add
 * nothing.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation;

import com.strikersoft.mvp_template.MVPBaseContract;

public interface FMSelectOperationContract {
    interface View extends MVPBaseContract.View {

    }
    interface ViewState extends MVPBaseContract.ViewState {

    }
    interface Router extends MVPBaseContract.Router {
        public void forward(int operation);
    }

    interface Presenter<S extends ViewState> extends MVPBaseContract.Presenter<View, S, Router> {
        public void selectOperation(int menuOption);
    }
}
