/*
 * Dagger subcomponent that injects DosellMenuFragment using the bindings of
 * DosellMenuFragmentModule.
 */
package com.obrazo.reception.dosell.screens.menu.main.di;

import com.obrazo.reception.dosell.screens.menu.main.DosellMenuFragment;

import dagger.Subcomponent;

@Subcomponent(modules = DosellMenuFragmentModule.class)
public interface DosellMenuFragmentComponent {
    void inject(DosellMenuFragment dosellMenuFragment);
}
