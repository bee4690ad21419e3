package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.interactor;

import java.util.Calendar;

public class EnterDateLastSatchetInteractor {

    /**
     * The start of the day in the phone's zone; month counts from 0.
     */
    public long getDayStart(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTimeInMillis();
    }

    /**
     * The last sachet of a strip being loaded can't be dated before today.
     */
    public boolean isValidLastSatchetDate(long dayStart) {
        Calendar today = Calendar.getInstance();
        return dayStart >= getDayStart(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
