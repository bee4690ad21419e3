/*
 * Declares the roles for the load-strip screen. They build on the loading-aware MVP base
 * contracts, which give the view the progress and error display the presenter uses.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface LoadStripContract {
    interface View extends MVPLoadBaseContract.View {
        void showMessage(String message);
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void forward();

        /**
         * Leaves the fill flow; the router shown here finishes the activity.
         */
        void cancel();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        /**
         * Epoch millis of the day of the strip's last sachet, 0 when none was entered.
         */
        void setLastSatchetDate(long lastSatchetDate);

        void stripLoaded();

        void pressedErrorDialogPositiveButton();
    }
}
