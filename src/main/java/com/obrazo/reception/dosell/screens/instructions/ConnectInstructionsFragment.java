/*
 * Fills the shared instruction page with the connect title and text resources; the layout and
 * navigation come from AbstractInstructionsFragment.
 */
package com.obrazo.reception.dosell.screens.instructions;

import com.obrazo.reception.R;

/**
 * How to connect to the dispenser.
 */
public class ConnectInstructionsFragment extends AbstractInstructionsFragment {
    @Override
    protected int getInstructionsTitle() {
        return R.string.dosell_manual_connect;
    }

    @Override
    protected int getInstructions() {
        return R.string.dosell_manual_connect_text;
    }
}
