/*
 * Dagger module for the operation-picker screen: it binds the interactor interface to
 * FMSelectOperationInteractorImpl and builds the presenter from the injected schedulers and that
 * interactor. Neither method carries a scope, so each request creates a fresh interactor, and each
 * presenter gets its own view state.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation.di;

import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationContract;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationPresenter;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationViewState;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.interactor.FMSelectOperationInteractor;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.interactor.FMSelectOperationInteractorImpl;
import com.obrazo.reception.util.RxSchedulersAbs;

import dagger.Module;
import dagger.Provides;

@Module
public class FMSelectOperationModule {
    @Provides
    public FMSelectOperationInteractor provideInteractor() {
        return new FMSelectOperationInteractorImpl();
    }

    @Provides
    public FMSelectOperationContract.Presenter<FMSelectOperationViewState> providePresenter(
            RxSchedulersAbs rxSchedulers,
            FMSelectOperationInteractor interactor) {
        // The view state is created here rather than injected, so two presenter instances never
        // share one.
        return new FMSelectOperationPresenter<>(
                new FMSelectOperationViewState(),
                rxSchedulers,
                interactor
        );
    }
}
