/*
 * Declares the premium screen's MVP roles: the view shows the user name, the router opens login,
 * and the presenter adds logout on top of the base load contract.
 */
package com.obrazo.reception.dosell.screens.premium;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface DosellPremiumContract {
    interface View extends MVPLoadBaseContract.View {
        void showUserName(String userName);
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void openLogin();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void logout();
    }
}
