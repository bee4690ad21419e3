/*
 * Subcomponent built with LoadStripModule; its inject method fills the load-strip fragment's
 * fields.
 */
package com.obrazo.reception.dosell.screens.fill_medication.load_strip.di;

import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripFragment;

import dagger.Subcomponent;

@Subcomponent(modules = LoadStripModule.class)
public interface LoadStripComponent {
    void inject(LoadStripFragment loadStripFragment);
}
