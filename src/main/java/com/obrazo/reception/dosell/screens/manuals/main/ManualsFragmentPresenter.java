/*
 * Presenter for the manuals list that only relays the chosen position to the router, and holds no
 * state of its own.
 */
package com.obrazo.reception.dosell.screens.manuals.main;

import com.strikersoft.mvp_template.MVPBasePresenter;

public class ManualsFragmentPresenter<S extends ManualsFragmentContract.ViewState>
        extends MVPBasePresenter<ManualsFragmentContract.View, S, ManualsFragmentContract.Router>
        implements ManualsFragmentContract.Presenter<S> {

    public ManualsFragmentPresenter(S viewState) {
        super(viewState);
    }

    @Override
    public void openManual(int manual) {
        // A tap arriving while no router is attached is dropped.
        if (isRouterAttached()) {
            getRouter().openManual(manual);
        }
    }
}
