/*
 * Dagger subcomponent that injects InitialConfigDosellFragment; the fragment creates it through
 * the application component's plus with a fresh module.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial.di;

import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellFragment;

import dagger.Subcomponent;

@Subcomponent(modules = InitialConfigDosellFragmentModule.class)
public interface InitialConfigDosellFragmentComponent {
    void inject(InitialConfigDosellFragment initialConfigDosellFragment);
}
