/*
 * Presenter that drives the fill-medication flow as an index into the step list that
 * FillMedicationInteractor returns for the chosen operation. The activity feeds it the operation,
 * the last-sachet date and each step completion. After each change it asks the router either for
 * the step at the current index or to finish. On attach it watches the dispenser state and shows a
 * connection-lost error. confirmConnectionLost marks the workflow to end.
 */
package com.obrazo.reception.dosell.screens.fill_medication.activity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellState;
import com.obrazo.reception.dosell.screens.fill_medication.activity.interactor.FillMedicationInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

import java.util.List;

/**
 * Leads through the steps of the chosen fill operation and closes after the last one. Closes when
 * the workflow ends, and ends it when the link to the dispenser is lost.
 */
public class FillMedicationPresenter<S extends FillMedicationViewState>
        extends MVPBasePresenter<FillMedicationContract.View, S, FillMedicationContract.Router>
        implements FillMedicationContract.Presenter<S> {

    private DosellWorkflowInteractor dosellWorkflowInteractor;
    private DosellCommonInteractor dosellCommonInteractor;
    private FillMedicationInteractor interactor;
    private RxSchedulersAbs rxSchedulers;
    private MVPResourceManager resourceManager;

    public FillMedicationPresenter(S viewState, DosellWorkflowInteractor dosellWorkflowInteractor,
                                   DosellCommonInteractor dosellCommonInteractor, FillMedicationInteractor interactor,
                                   RxSchedulersAbs rxSchedulers, MVPResourceManager resourceManager) {
        super(viewState);
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.interactor = interactor;
        this.rxSchedulers = rxSchedulers;
        this.resourceManager = resourceManager;
    }

    @Override
    public void attachView(FillMedicationContract.View view) {
        super.attachView(view);
        // A workflow already marked to end closes the screen at once, and the return skips the
        // state subscription.
        if (dosellWorkflowInteractor.isNeedFinishDosellWorkflowNow()) {
            if (isRouterAttached()) {
                getRouter().finish();
            }
            return;
        }
        // Only DOSELL_DISCONNECTED states pass the filter. The subscription is added to
        // viewLiveCompositeDisposable, and the view check covers a state that arrives while no
        // view is attached.
        viewLiveCompositeDisposable.add(dosellCommonInteractor.getDosellStateObservable()
                .filter(state -> state == DosellState.DOSELL_DISCONNECTED)
                .compose(rxSchedulers.getMainToMainTransformer())
                .subscribe(state -> {
                    if (isViewAttached()) {
                        getView().showError(resourceManager.getString(R.string.dosell_connection_lost));
                    }
                }));
    }

    @Override
    public void selectOperation(int operation) {
        // Choosing an operation restarts at step 0 and clears any date left from an earlier
        // choice, so nothing carries over.
        getViewState().operation = operation;
        getViewState().stepIndex = 0;
        getViewState().lastSatchetDate = 0;
        openCurrentStep();
    }

    @Override
    public void setLastSatchetDate(long lastSatchetDate) {
        getViewState().lastSatchetDate = lastSatchetDate;
    }

    @Override
    public void stepDone() {
        getViewState().stepIndex++;
        openCurrentStep();
    }

    @Override
    public void confirmConnectionLost() {
        dosellCommonInteractor.disconnect();
        // Setting this flag makes a later attachView on this presenter finish at once.
        dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
        if (isRouterAttached()) {
            getRouter().finish();
        }
    }

    private void openCurrentStep() {
        if (!isRouterAttached()) {
            return;
        }
        S state = getViewState();
        List<FillMedicationInteractor.Step> steps = interactor.getSteps(state.operation);
        // With three steps, indices 0 to 2 open screens. The third stepDone makes the index 3,
        // which fails this test, so the activity finishes.
        if (state.stepIndex < steps.size()) {
            getRouter().openStep(steps.get(state.stepIndex), state.operation, state.lastSatchetDate);
        } else {
            getRouter().finish();
        }
    }
}
