/*
 * Declares the configuration screen's view, view state, router and presenter types. The presenter
 * adds one call, for when the user confirms a lost link.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.activity;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface ConfigDosellContract {
    interface View extends MVPLoadBaseContract.View {
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void finish();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void confirmConnectionLost();
    }
}
