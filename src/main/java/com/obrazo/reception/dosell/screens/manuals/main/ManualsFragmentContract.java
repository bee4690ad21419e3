package com.obrazo.reception.dosell.screens.manuals.main;

import com.strikersoft.mvp_template.MVPBaseContract;

public interface ManualsFragmentContract {
    interface View extends MVPBaseContract.View {
    }

    interface ViewState extends MVPBaseContract.ViewState {
    }

    interface Router extends MVPBaseContract.Router {
        /**
         * manual is the position in the list: connecting, filling medication, unloading the strip.
         */
        void openManual(int manual);
    }

    interface Presenter<S extends ViewState> extends MVPBaseContract.Presenter<View, S, Router> {
        void openManual(int manual);
    }
}
