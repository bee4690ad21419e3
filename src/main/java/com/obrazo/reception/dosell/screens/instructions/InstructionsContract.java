/*
 * Declares the roles for the instruction pages: the view needs no methods of its own, the
 * presenter handles close and the router goes back.
 */
package com.obrazo.reception.dosell.screens.instructions;

import com.strikersoft.mvp_template.MVPBaseContract;

public interface InstructionsContract {
    interface View extends MVPBaseContract.View {
    }

    interface ViewState extends MVPBaseContract.ViewState {
    }

    interface Router extends MVPBaseContract.Router {
        void back();
    }

    interface Presenter<S extends ViewState> extends MVPBaseContract.Presenter<View, S, Router> {
        void close();
    }
}
