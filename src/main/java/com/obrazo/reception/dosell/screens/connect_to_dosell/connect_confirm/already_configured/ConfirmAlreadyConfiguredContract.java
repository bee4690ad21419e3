/*
 * Declares the already-configured confirm screen: the view shows the patient's name, the router
 * opens the menu or goes back, and the presenter handles confirm, cancel and the error dialog's
 * positive answer.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface ConfirmAlreadyConfiguredContract {
    interface View extends MVPLoadBaseContract.View {
        void showPatientName(String patientName);
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void openDosellMenu();

        void back();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void confirm();

        void cancel();

        void pressedErrorDialogPositiveButton();
    }
}
