/*
 * Declares the confirm-name screen's roles: a view that shows a patient name, a router that
 * advances or leaves the fill operation, and a presenter that takes both answers and the error
 * dialog's positive press.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_name;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface FillMedicationConfirmNameContract {
    interface View extends MVPLoadBaseContract.View {
        void showPatientName(String patientName);
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void forward();

        /**
         * Leaves the fill operation.
         */
        void cancel();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void confirm();

        void nameDoesNotMatch();

        void pressedErrorDialogPositiveButton();
    }
}
