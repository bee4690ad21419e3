/*
 * Keeps the chosen operation, turns it into instruction text when the view attaches, and forwards
 * through the router when the user taps next. setOperation must run before attachView, or the
 * field's default of 0 is mapped instead.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions;

import com.obrazo.reception.dosell.screens.fill_medication.instructions.interactor.FillMedicationInstructionsInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

public class FillMedicationInstructionsPresenter<S extends FillMedicationInstructionsContract.ViewState>
        extends MVPBasePresenter<FillMedicationInstructionsContract.View, S, FillMedicationInstructionsContract.Router>
        implements FillMedicationInstructionsContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private FillMedicationInstructionsInteractor interactor;
    /**
     * Fill operation numbered as in FillMedicationInteractor; it stays 0 until setOperation runs.
     */
    private int operation;

    public FillMedicationInstructionsPresenter(S viewState, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
                                               FillMedicationInstructionsInteractor interactor) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.interactor = interactor;
    }

    @Override
    public void setOperation(int operation) {
        this.operation = operation;
    }

    @Override
    public void attachView(FillMedicationInstructionsContract.View view) {
        super.attachView(view);
        // The interactor gives a string resource id, which is resolved to text on every attach, so
        // a view that attaches again gets the text again.
        view.showInstructions(resourceManager.getString(interactor.getInstructions(operation)));
    }

    @Override
    public void next() {
        // A tap while no router is attached does nothing.
        if (isRouterAttached()) {
            getRouter().forward();
        }
    }
}
