package com.obrazo.reception.dosell.screens.connect_to_dosell.activity;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface ConnectToDosellContract {
    interface View extends MVPLoadBaseContract.View {
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        /**
         * Goes back one screen inside the activity, or leaves it when none is left.
         */
        void back();

        void finish();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void backPressed();
    }
}
