package com.obrazo.reception.dosell.screens.configure_dosell.dosell;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface DosellConfigFragmentContract {
    interface View extends MVPLoadBaseContract.View {
        void showConfiguration(String firstName, String lastName, String dispensingTimes);

        void showPatientNameError(String message);

        void showDispensingTimesError(String message);
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        /**
         * The configuration is written: goes on to the menu after an initial configuration, else
         * back.
         */
        void done();

        void finish();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        /**
         * dispensingTimes holds times of day as H:mm, separated by commas or spaces.
         */
        void save(String firstName, String lastName, String dispensingTimes);

        void pressedErrorDialogPositiveButton();
    }
}
