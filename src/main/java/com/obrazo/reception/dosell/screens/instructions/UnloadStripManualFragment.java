/*
 * Supplies the title and body string resources that the shared instructions fragment base shows
 * for the strip-unloading manual.
 */
package com.obrazo.reception.dosell.screens.instructions;

import com.obrazo.reception.R;

/**
 * How to unload the strip.
 */
public class UnloadStripManualFragment extends AbstractInstructionsFragment {
    @Override
    protected int getInstructionsTitle() {
        return R.string.dosell_manual_unload_strip;
    }

    @Override
    protected int getInstructions() {
        return R.string.dosell_manual_unload_strip_text;
    }
}
