/*
 * Declares a one-button confirmation screen: the presenter takes the confirm press and the router
 * moves on to the next step. The view and view state add nothing of their own.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet;

import com.strikersoft.mvp_template.MVPBaseContract;

public interface ConfirmRemoveEmptySatchetContract {
    interface View extends MVPBaseContract.View {
    }

    interface ViewState extends MVPBaseContract.ViewState {
    }

    interface Router extends MVPBaseContract.Router {
        void forward();
    }

    interface Presenter<S extends ViewState> extends MVPBaseContract.Presenter<View, S, Router> {
        void confirm();
    }
}
