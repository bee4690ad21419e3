/*
 * Turns menu navigation into Android calls on the hosting activity: fill, configuration and
 * manuals start their own activities, while the hatch screen replaces the menu in the
 * dosellContainer view. back and finish both end the activity.
 */
package com.obrazo.reception.dosell.screens.menu.main;

import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellActivity;
import com.obrazo.reception.dosell.screens.fill_medication.activity.FillMedicationActivity;
import com.obrazo.reception.dosell.screens.manuals.activity.ManualsActivity;
import com.obrazo.reception.dosell.screens.open_hatch.OpenHatchFragment;

public class DosellMenuFragmentRouter implements DosellMenuFragmentContract.Router {
    private final FragmentActivity activity;

    public DosellMenuFragmentRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openFillMedication() {
        FillMedicationActivity.start(activity);
    }

    @Override
    public void openHatch() {
        // Added to the back stack so that popping it, as OpenHatchRouter.forward does outside a
        // fill, brings the menu back.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dosellContainer, new OpenHatchFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void openConfiguration() {
        ConfigDosellActivity.start(activity, false);
    }

    @Override
    public void openManuals() {
        ManualsActivity.start(activity);
    }

    @Override
    public void back() {
        activity.finish();
    }

    @Override
    public void finish() {
        activity.finish();
    }
}
