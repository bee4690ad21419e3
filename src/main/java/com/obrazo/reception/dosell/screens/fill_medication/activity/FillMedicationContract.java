/*
 * Contract for the fill-medication flow: the router opens one step screen at a time or closes the
 * flow, and the presenter takes the operation choice, the entered date, each step completion and
 * the acknowledgement of a lost connection.
 */
package com.obrazo.reception.dosell.screens.fill_medication.activity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.interactor.FillMedicationInteractor;
import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface FillMedicationContract {
    interface View extends MVPLoadBaseContract.View {
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        /**
         * lastSatchetDate is 0 while none is entered.
         */
        void openStep(FillMedicationInteractor.Step step, int operation, long lastSatchetDate);

        void finish();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void selectOperation(int operation);

        void setLastSatchetDate(long lastSatchetDate);

        void stepDone();

        void confirmConnectionLost();
    }
}
