/*
 * Supplies this screen's objects to its subcomponent: a new interactor, and a presenter that takes
 * that interactor together with the resource manager and schedulers from the application graph.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions.di;

import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsContract;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsPresenter;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsViewState;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.interactor.FillMedicationInstructionsInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class FillMedicationInstructionsModule {
    /**
     * The method has no scope annotation, so each request builds a fresh interactor.
     */
    @Provides
    public FillMedicationInstructionsInteractor provideInteractor() {
        return new FillMedicationInstructionsInteractor();
    }

    /**
     * All arguments come from the graph; the interactor is the one made by provideInteractor
     * above.
     */
    @Provides
    public FillMedicationInstructionsContract.Presenter<FillMedicationInstructionsViewState> providePresenter(
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            FillMedicationInstructionsInteractor interactor) {
        // Each presenter is built with a new, empty view state.
        return new FillMedicationInstructionsPresenter<>(new FillMedicationInstructionsViewState(), resourceManager,
                rxSchedulers, interactor);
    }
}
