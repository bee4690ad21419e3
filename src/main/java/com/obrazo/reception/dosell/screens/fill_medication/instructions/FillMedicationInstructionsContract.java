/*
 * Declares the view, view state, router and presenter roles for the screen that shows the fill
 * instructions for one operation and moves on when the user taps next.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions;

import com.strikersoft.mvp_template.MVPBaseContract;

public interface FillMedicationInstructionsContract {
    interface View extends MVPBaseContract.View {
        void showInstructions(String instructions);
    }

    interface ViewState extends MVPBaseContract.ViewState {
    }

    interface Router extends MVPBaseContract.Router {
        void forward();
    }

    interface Presenter<S extends ViewState> extends MVPBaseContract.Presenter<View, S, Router> {
        /**
         * The fill operation, as FillMedicationInteractor numbers it; set before the view attaches.
         */
        void setOperation(int operation);

        /**
         * Called from the next button; the presenter passes it to the router's forward.
         */
        void next();
    }
}
