/*
 * Presenter for the operation picker that passes the chosen spinner index straight to the router.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation;

import com.obrazo.reception.dosell.screens.fill_medication.select_operation.interactor.FMSelectOperationInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;

public class FMSelectOperationPresenter<S extends FMSelectOperationContract.ViewState>
        extends MVPBasePresenter<FMSelectOperationContract.View,
                            S,
                            FMSelectOperationContract.Router>
        implements FMSelectOperationContract.Presenter<S> {


    private RxSchedulersAbs rxSchedulers;
    private FMSelectOperationInteractor interactor;

    public FMSelectOperationPresenter(S viewState,
                                      RxSchedulersAbs rxSchedulers,
                                      FMSelectOperationInteractor interactor) {
        super(viewState);
        this.rxSchedulers = rxSchedulers;
        this.interactor = interactor;
    }

    @Override
    public void selectOperation(int menuOption) {
        // With no router attached the selection is dropped and nothing happens. Otherwise the
        // index passes through unchanged; choosing the third spinner entry forwards 2.
        if (isRouterAttached()) {
            getRouter().forward(menuOption);
        }
    }
}
