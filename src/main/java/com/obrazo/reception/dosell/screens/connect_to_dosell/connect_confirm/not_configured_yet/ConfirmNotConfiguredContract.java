/*
 * Contract for the not-yet-configured confirmation screen: the view and view state add nothing to
 * the loading base, the router can open configuration or step back, and the presenter handles
 * confirm and cancel.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface ConfirmNotConfiguredContract {
    interface View extends MVPLoadBaseContract.View {
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void openConfiguration();

        void back();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void confirm();

        void cancel();
    }
}
