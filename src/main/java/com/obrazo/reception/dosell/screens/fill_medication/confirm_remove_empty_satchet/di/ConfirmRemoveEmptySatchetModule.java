/*
 * Dagger module for the remove-empty-sachet screen that supplies its presenter.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di;

import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetContract;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetPresenter;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetViewState;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class ConfirmRemoveEmptySatchetModule {
    /**
     * This method is unscoped, so every injection builds a new presenter with a new, empty view
     * state. Only the resource manager comes from the parent graph.
     */
    @Provides
    public ConfirmRemoveEmptySatchetContract.Presenter<ConfirmRemoveEmptySatchetViewState> providePresenter(
            MVPResourceManager resourceManager) {
        return new ConfirmRemoveEmptySatchetPresenter<>(new ConfirmRemoveEmptySatchetViewState(), resourceManager);
    }
}
