/*
 * Holds no state. close forwards to the router's back and does nothing while no router is
 * attached.
 */
package com.obrazo.reception.dosell.screens.instructions;

import com.strikersoft.mvp_template.MVPBasePresenter;

public class InstructionsPresenter<S extends InstructionsContract.ViewState>
        extends MVPBasePresenter<InstructionsContract.View, S, InstructionsContract.Router>
        implements InstructionsContract.Presenter<S> {

    public InstructionsPresenter(S viewState) {
        super(viewState);
    }

    @Override
    public void close() {
        if (isRouterAttached()) {
            getRouter().back();
        }
    }
}
