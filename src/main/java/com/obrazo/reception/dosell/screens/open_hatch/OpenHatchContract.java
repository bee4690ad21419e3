/*
 * Defines the hatch screen's view, router and presenter: the view can only switch to its opened
 * state, and the router either moves on or closes the activity.
 */
package com.obrazo.reception.dosell.screens.open_hatch;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface OpenHatchContract {
    interface View extends MVPLoadBaseContract.View {
        void showHatchOpened();
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        /**
         * The next fill step, or back to the menu.
         */
        void forward();

        void finish();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void openHatch();

        void done();

        void pressedErrorDialogPositiveButton();
    }
}
