/*
 * Hands out the application Context and the credentials SharedPreferences given at construction.
 * It builds the resource manager, the dispenser link and its common interactor, and forwards four
 * objects from ObrazoCore. Every provider is @Singleton, so each runs at most once per component
 * and all screens share one DosellManager and one DosellCommonInteractor.
 */
package com.obrazo.reception.core.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrazo.reception.core.Bus;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPResourceManager;

import javax.inject.Singleton;

import commandexecutorservice.ServiceHelper;
import dagger.Module;
import dagger.Provides;

/**
 * App-wide singletons. Bus, ServiceHelper, UserSettings and Repository are the instances
 * ObrazoCore made in init(); they are read when first asked for, after init() has built them.
 */
@Module
public class ApplicationModule {

    private final Context context;
    private final SharedPreferences credentialsPreferences;

    public ApplicationModule(Context context, SharedPreferences credentialsPreferences) {
        this.context = context;
        this.credentialsPreferences = credentialsPreferences;
    }

    @Provides
    @Singleton
    public Context providesContext() {
        return context;
    }

    @Provides
    @Singleton
    public UserSettings providesUserSettings() {
        // With @Singleton the first result is cached, so if ObrazoCore later replaces its
        // UserSettings, injected code still holds the old one.
        return ObrazoCore.getInstance().getUserSettings();
    }

    @Provides
    @Singleton
    public MVPResourceManager provideResourceManager(Context context) {
        return new MVPResourceManager(context);
    }

    @Provides
    @Singleton
    public SharedPreferences providesCredentialsSharedPref() {
        // This is the component's only SharedPreferences binding, so every injected
        // SharedPreferences, including provideDosellManager's, is these credentials preferences.
        return credentialsPreferences;
    }

    @Provides
    @Singleton
    public DosellManager provideDosellManager(Context context, SharedPreferences sharedPreferences, RxSchedulersAbs rxSchedulers) {
        // The two-argument constructor fills in a SimulatedDosellScanner, and the schedulers are
        // RxModule's single instance.
        return new DosellManager(context, rxSchedulers);
    }

    @Provides
    @Singleton
    public DosellCommonInteractor provideDosellCommonInteractor(DosellManager dosellManager, MVPResourceManager resourceManager) {
        // Because the manager is the shared singleton, this interactor's state stream is the one
        // that the manager's connect and disconnect update.
        return new DosellCommonInteractor(dosellManager, resourceManager);
    }

    @Provides
    @Singleton
    public Bus providesBus() {
        return ObrazoCore.getInstance().getBus();
    }

    @Provides
    @Singleton
    public ServiceHelper providesServiceHelper() {
        return ObrazoCore.getInstance().getServiceHelper();
    }

    @Provides
    @Singleton
    public Repository providesRepository() {
        return ObrazoCore.getInstance().getRepository();
    }
}
