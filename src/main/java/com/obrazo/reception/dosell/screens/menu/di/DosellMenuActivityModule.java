/*
 * Dagger module that builds the menu interactor from the dispenser manager and then the menu
 * presenter from a new empty view state, that interactor and five dependencies from the parent
 * graph. Neither binding is scoped, so each injection builds new objects.
 */
package com.obrazo.reception.dosell.screens.menu.di;

import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.mappers.DosellInfoMapper;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.screens.menu.DosellMenuContract;
import com.obrazo.reception.dosell.screens.menu.DosellMenuPresenter;
import com.obrazo.reception.dosell.screens.menu.DosellMenuViewState;
import com.obrazo.reception.dosell.screens.menu.interactor.DosellMenuInteractor;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class DosellMenuActivityModule {
    /**
     * The interactor is built on the dispenser manager from the parent graph, and the presenter
     * below consumes it.
     */
    @Provides
    public DosellMenuInteractor provideInteractor(DosellManager dosellManager) {
        return new DosellMenuInteractor(dosellManager);
    }

    /**
     * The arguments reach the constructor in the same order, and every dependency except the
     * interactor must come from the application graph.
     */
    @Provides
    public DosellMenuContract.Presenter<DosellMenuViewState> providePresenter(
            MVPResourceManager resourceManager,
            DosellInfoMapper dosellInfoMapper,
            RxSchedulersAbs rxSchedulers,
            DosellCommonInteractor dosellCommonInteractor,
            DosellWorkflowInteractor dosellWorkflowInteractor,
            DosellMenuInteractor interactor) {
        return new DosellMenuPresenter<>(new DosellMenuViewState(), resourceManager, dosellInfoMapper, rxSchedulers,
                dosellCommonInteractor, dosellWorkflowInteractor, interactor);
    }
}
