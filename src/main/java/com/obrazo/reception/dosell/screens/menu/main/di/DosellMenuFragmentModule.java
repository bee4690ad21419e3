/*
 * Dagger bindings for the menu screen: an interactor built from the Bluetooth manager and the info
 * mapper, and a presenter wired with that interactor plus the shared dosell interactors. Neither
 * method is scoped, so each injection builds new instances, and every presenter starts from a
 * fresh view state.
 */
package com.obrazo.reception.dosell.screens.menu.main.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragmentContract;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragmentPresenter;
import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragmentViewState;
import com.obrazo.reception.dosell.screens.menu.main.interactor.DosellMenuFragmentInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class DosellMenuFragmentModule {
    @Provides
    public DosellMenuFragmentInteractor provideInteractor(DosellManager dosellManager, DosellInfoMapper dosellInfoMapper) {
        return new DosellMenuFragmentInteractor(dosellManager, dosellInfoMapper);
    }

    @Provides
    public DosellMenuFragmentContract.Presenter<DosellMenuFragmentViewState> providePresenter(
            DosellCommonInteractor commonInteractor,
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellMenuFragmentInteractor interactor,
            DosellWorkflowInteractor dosellWorkflowInteractor,
            DosellInfoMapper dosellInfoMapper) {
        // The view state is created here rather than injected, so it belongs to this one
        // presenter; the arguments follow the presenter constructor's order, which differs from
        // this method's parameter order.
        return new DosellMenuFragmentPresenter<>(new DosellMenuFragmentViewState(), resourceManager, rxSchedulers,
                commonInteractor, interactor, dosellWorkflowInteractor, dosellInfoMapper);
    }
}
