/*
 * Hands the validated last-sachet date to the hosting activity through onLastSatchetDateEntered;
 * the cast throws unless the host is a FillMedicationActivity.
 */
package com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;

public class EnterDateLastSatchetRouter implements EnterDateLastSatchetContract.Router {
    private final FragmentActivity activity;

    public EnterDateLastSatchetRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void forward(long lastSatchetDate) {
        ((FillMedicationActivity) activity).onLastSatchetDateEntered(lastSatchetDate);
    }
}
