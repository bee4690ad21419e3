/*
 * Turns the single confirm press into a move to the next fill step; nothing is loaded from or sent
 * to the dispenser.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet;

import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * The user confirms that the empty sachets of the old strip are removed.
 */
public class ConfirmRemoveEmptySatchetPresenter<S extends ConfirmRemoveEmptySatchetContract.ViewState>
        extends MVPBasePresenter<ConfirmRemoveEmptySatchetContract.View, S, ConfirmRemoveEmptySatchetContract.Router>
        implements ConfirmRemoveEmptySatchetContract.Presenter<S> {

    private MVPResourceManager resourceManager;

    public ConfirmRemoveEmptySatchetPresenter(S viewState, MVPResourceManager resourceManager) {
        super(viewState);
        this.resourceManager = resourceManager;
    }

    @Override
    public void confirm() {
        // A press that arrives while no router is attached is dropped silently rather than
        // failing.
        if (isRouterAttached()) {
            getRouter().forward();
        }
    }
}
