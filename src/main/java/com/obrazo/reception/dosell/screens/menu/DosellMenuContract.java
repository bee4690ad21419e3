/*
 * Declares the roles of the dispenser menu activity: the router can open the item's screen or
 * finish, and the presenter also handles leaving and a confirmed lost connection.
 */
package com.obrazo.reception.dosell.screens.menu;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface DosellMenuContract {
    interface View extends MVPLoadBaseContract.View {
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void openPremium();

        void finish();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void openPremium();

        void backPressed();

        void confirmConnectionLost();
    }
}
