/*
 * Dagger module for the last-sachet-date screen. It creates the date interactor itself and builds
 * the presenter from that interactor plus the parent graph's resource manager, mapper and
 * schedulers.
 */
package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.di;

import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetContract;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetPresenter;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetViewState;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.interactor.EnterDateLastSatchetInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class EnterDateLastSatchetModule {
    /**
     * Unscoped and without dependencies, so each request yields a new interactor.
     */
    @Provides
    public EnterDateLastSatchetInteractor provideInteractor() {
        return new EnterDateLastSatchetInteractor();
    }

    /**
     * The interactor parameter is met by provideInteractor in this module and the rest by the
     * parent graph; each call builds a new presenter.
     */
    @Provides
    public EnterDateLastSatchetContract.Presenter<EnterDateLastSatchetViewState> providePresenter(
            MVPResourceManager resourceManager,
            DosellInfoMapper dosellInfoMapper,
            RxSchedulersAbs rxSchedulers,
            EnterDateLastSatchetInteractor interactor) {
        return new EnterDateLastSatchetPresenter<>(new EnterDateLastSatchetViewState(), resourceManager, dosellInfoMapper,
                rxSchedulers, interactor);
    }
}
