/*
 * Dagger subcomponent that injects the configuration activity with the presenter its module
 * provides, as initInjections requests.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.activity.di;

import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellActivity;

import dagger.Subcomponent;

@Subcomponent(modules = ConfigDosellActivityModule.class)
public interface ConfigDosellActivityComponent {
    void inject(ConfigDosellActivity configDosellActivity);
}
