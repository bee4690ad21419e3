// Stand-in for com.strikersoft.mvp_template.MVPBaseContract, part of an in-house MVP library of the
// larger program that can't be had here. Holds only the members this project's code uses.
package com.strikersoft.mvp_template;

/**
 * The roles of a screen: the view, its saved view state, the router that leaves the screen and the
 * presenter that joins them.
 */
public interface MVPBaseContract {

    interface View {
    }

    interface ViewState {
    }

    interface Router {
    }

    interface Presenter<V extends View, S extends ViewState, R extends Router> {
        void attachView(V view);

        void detachView();

        void attachRouter(R router);

        void detachRouter();

        /**
         * Runs once per presenter instance, on its first attachView.
         */
        void onPresenterCreated();
    }
}
