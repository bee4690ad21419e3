/*
 * Subcomponent built from the application component with the instructions module; its inject
 * method fills the fragment's injected fields.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions.di;

import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsFragment;

import dagger.Subcomponent;

@Subcomponent(modules = FillMedicationInstructionsModule.class)
public interface FillMedicationInstructionsComponent {
    void inject(FillMedicationInstructionsFragment fillMedicationInstructionsFragment);
}
