/*
 * Dagger subcomponent that injects DosellPremiumActivity with the bindings from
 * DosellPremiumActivityModule.
 */
package com.obrazo.reception.dosell.screens.premium.di;

import com.obrazo.reception.dosell.screens.premium.DosellPremiumActivity;

import dagger.Subcomponent;

@Subcomponent(modules = DosellPremiumActivityModule.class)
public interface DosellPremiumActivityComponent {
    void inject(DosellPremiumActivity dosellPremiumActivity);
}
