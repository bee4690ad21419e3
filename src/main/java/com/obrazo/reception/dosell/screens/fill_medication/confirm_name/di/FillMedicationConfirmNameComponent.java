/*
 * Dagger subcomponent that injects the confirm-name fragment with the presenter from
 * FillMedicationConfirmNameModule. The fragment reaches it through plus on the application
 * component.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_name.di;

import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.FillMedicationConfirmNameFragment;

import dagger.Subcomponent;

@Subcomponent(modules = FillMedicationConfirmNameModule.class)
public interface FillMedicationConfirmNameComponent {
    void inject(FillMedicationConfirmNameFragment fillMedicationConfirmNameFragment);
}
