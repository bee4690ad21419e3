/*
 * Builds one DosellWorkflowState from UserSettings and one DosellWorkflowInteractor around it,
 * both @Singleton. A finish flag that one screen sets through the interactor is therefore the flag
 * every other screen reads.
 */
package com.obrazo.reception.core.di;

import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.workflowstate.DosellWorkflowState;
import com.obrazo.reception.storage.UserSettings;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * One dispenser workflow shared by all dispenser screens.
 */
@Module
public class DosellWorkflowModule {

    @Provides
    @Singleton
    public DosellWorkflowState provideDosellWorkflowState(UserSettings userSettings) {
        return new DosellWorkflowState(userSettings);
    }

    @Provides
    @Singleton
    public DosellWorkflowInteractor provideDosellWorkflowInteractor(DosellWorkflowState dosellWorkflowState) {
        return new DosellWorkflowInteractor(dosellWorkflowState);
    }
}
