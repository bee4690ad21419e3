package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet;

import com.strikersoft.mvp_template.MVPBaseContract;

public interface EnterDateLastSatchetContract {
    interface View extends MVPBaseContract.View {
        void showDateError(String message);
    }

    interface ViewState extends MVPBaseContract.ViewState {
    }

    interface Router extends MVPBaseContract.Router {
        /**
         * lastSatchetDate is the start of that day in epoch millis.
         */
        void forward(long lastSatchetDate);
    }

    interface Presenter<S extends ViewState> extends MVPBaseContract.Presenter<View, S, Router> {
        /**
         * month counts from 0, as DatePicker gives it.
         */
        void confirmDate(int year, int month, int dayOfMonth);
    }
}
