// Stand-in for com.strikersoft.mvp_template.MVPLoadBaseContract, part of an in-house MVP library of
// the larger program that can't be had here. Holds only the members this project's code uses.
package com.strikersoft.mvp_template;

/**
 * The roles of a screen that loads data: its view can show progress and errors.
 */
public interface MVPLoadBaseContract {

    interface View extends MVPBaseContract.View {
        void showProgress(String message);

        void showProgress(String message, boolean cancelable);

        void hideProgress();

        void showError(String message);
    }

    interface ViewState extends MVPBaseContract.ViewState {
    }

    interface Router extends MVPBaseContract.Router {
    }

    interface Presenter<V extends View, S extends ViewState, R extends Router>
            extends MVPBaseContract.Presenter<V, S, R> {
    }
}
