/*
 * Maps each fill-medication step to its fragment and swaps it into the activity's container, or
 * finishes the activity. Only the instructions screen gets the operation, and only the load-strip
 * screen gets the last-sachet date; the others are created without arguments.
 */
package com.obrazo.reception.dosell.screens.fill_medication.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.screens.fill_medication.activity.interactor.FillMedicationInteractor;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.FillMedicationConfirmNameFragment;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.ConfirmRemoveEmptySatchetFragment;
import com.obrazo.reception.dosell.screens.fill_medication.enter_date_last_satchet.EnterDateLastSatchetFragment;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.FillMedicationInstructionsFragment;
import com.obrazo.reception.dosell.screens.fill_medication.load_strip.LoadStripFragment;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchFragment;

public class FillMedicationRouter implements FillMedicationContract.Router {
    private final FragmentActivity activity;

    public FillMedicationRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Called by the presenter once per step; each call replaces whatever fragment the container
     * holds.
     */
    @Override
    public void openStep(FillMedicationInteractor.Step step, int operation, long lastSatchetDate) {
        Fragment fragment;
        // The default branch builds the load-strip screen for every Step not named in a case
        // above.
        switch (step) {
            case INSTRUCTIONS:
                fragment = FillMedicationInstructionsFragment.newInstance(operation);
                break;
            case OPEN_HATCH:
                fragment = new OpenHatchFragment();
                break;
            case REMOVE_EMPTY_SATCHET:
                fragment = new ConfirmRemoveEmptySatchetFragment();
                break;
            case CONFIRM_NAME:
                fragment = new FillMedicationConfirmNameFragment();
                break;
            case DATE_LAST_SATCHET:
                fragment = new EnterDateLastSatchetFragment();
                break;
            default:
                // A lastSatchetDate of 0 is passed through unchanged when the date step has not
                // run.
                fragment = LoadStripFragment.newInstance(lastSatchetDate);
                break;
        }
        // Back leaves the fill operation rather than going through its steps again.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dosellContainer, fragment)
                .commit();
    }

    @Override
    public void finish() {
        // Ends the host activity, and its fragments go with it.
        activity.finish();
    }
}
