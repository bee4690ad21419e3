/*
 * Declares the initial-configuration screen's MVP roles: the view reports a name error, the router
 * moves on to the dispenser's settings or closes the activity, and the presenter takes the entered
 * names and the error-dialog confirmation.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface InitialConfigDosellContract {
    interface View extends MVPLoadBaseContract.View {
        void showPatientNameError(String message);
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void openDosellConfig();

        void finish();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void save(String firstName, String lastName);

        void pressedErrorDialogPositiveButton();
    }
}
