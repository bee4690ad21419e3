/*
 * Routes the instructions screen back by popping the top fragment off the host activity's back
 * stack, which returns to the screen that pushed it.
 */
package com.obrazo.reception.dosell.screens.instructions;

import androidx.fragment.app.FragmentActivity;

public class InstructionsRouter implements InstructionsContract.Router {
    private final FragmentActivity activity;

    public InstructionsRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void back() {
        activity.getSupportFragmentManager().popBackStack();
    }
}
