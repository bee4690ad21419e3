/*
 * Dagger subcomponent that injects the manuals list fragment through its module.
 */
package com.obrazo.reception.dosell.screens.manuals.main.di;

import com.obrazo.reception.dosell.screens.manuals.main.ManualsFragment;

import dagger.Subcomponent;

@Subcomponent(modules = ManualsFragmentModule.class)
public interface ManualsFragmentComponent {
    void inject(ManualsFragment manualsFragment);
}
