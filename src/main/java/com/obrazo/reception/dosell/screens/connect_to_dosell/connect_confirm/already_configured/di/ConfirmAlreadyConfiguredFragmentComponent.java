/*
 * Dagger subcomponent that fills the already-configured confirmation fragment's fields from
 * ConfirmAlreadyConfiguredFragmentModule together with the bindings it inherits from its parent
 * component.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di;

import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.ConfirmAlreadyConfiguredFragment;

import dagger.Subcomponent;

@Subcomponent(modules = ConfirmAlreadyConfiguredFragmentModule.class)
public interface ConfirmAlreadyConfiguredFragmentComponent {
    void inject(ConfirmAlreadyConfiguredFragment confirmAlreadyConfiguredFragment);
}
