/*
 * Supplies the premium screen's objects to Dagger: a LogoutHelper over the given Context, an
 * interactor over UserSettings and Repository, and a presenter built from these together with the
 * bus, service helper, resource manager and schedulers. The provide methods carry no scope
 * annotation, so each request for one of these types builds a new object. The presenter is bound
 * under its contract type, so the activity depends on DosellPremiumContract.Presenter rather than
 * on the concrete class.
 */
package com.obrazo.reception.dosell.screens.premium.di;

import android.content.Context;

import com.obrazo.reception.core.Bus;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumContract;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumPresenter;
import com.obrazo.reception.dosell.screens.premium.DosellPremiumViewState;
import com.obrazo.reception.dosell.screens.premium.LogoutHelper;
import com.obrazo.reception.dosell.screens.premium.interactor.DosellPremiumInteractor;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import commandexecutorservice.ServiceHelper;
import dagger.Module;
import dagger.Provides;

@Module
public class DosellPremiumActivityModule {
    @Provides
    public LogoutHelper provideLogoutHelper(Context context) {
        return new LogoutHelper(context);
    }

    @Provides
    public DosellPremiumInteractor provideInteractor(UserSettings userSettings, Repository repository) {
        return new DosellPremiumInteractor(userSettings, repository);
    }

    @Provides
    public DosellPremiumContract.Presenter<DosellPremiumViewState> providePresenter(
            Bus bus,
            ServiceHelper serviceHelper,
            UserSettings userSettings,
            LogoutHelper logoutHelper,
            MVPResourceManager resourceManager,
            RxSchedulersAbs rxSchedulers,
            DosellPremiumInteractor interactor) {
        // Each presenter gets its own new DosellPremiumViewState, so view state is not shared
        // between presenter instances.
        return new DosellPremiumPresenter<>(new DosellPremiumViewState(), bus, serviceHelper, userSettings, logoutHelper,
                resourceManager, rxSchedulers, interactor);
    }
}
