/*
 * Routes from the connect screen: dispenser screens replace the shared container and join the
 * fragment back stack, while location and app settings open as separate system screens. back goes
 * through the host activity's own back handling rather than the fragment manager.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.ConfirmAlreadyConfiguredFragment;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.ConfirmNotConfiguredFragment;
import com.obrazo.reception.dosell.screens.instructions.ConnectInstructionsFragment;

/**
 * A connected dispenser is first confirmed on a connect-confirm screen: the not-configured one
 * leads to configuration, the already-configured one to the menu.
 */
public class ConnectFragmentRouter implements ConnectFragmentContract.Router {
    private final FragmentActivity activity;

    public ConnectFragmentRouter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openLocationSettings() {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void openApplicationSettings() {
        // The package URI points the details screen at this app, where its permissions can be
        // changed.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    @Override
    public void openConfigurationDosell() {
        show(new ConfirmNotConfiguredFragment());
    }

    @Override
    public void openDosellMenu() {
        show(new ConfirmAlreadyConfiguredFragment());
    }

    @Override
    public void back() {
        // In ConnectToDosellActivity this reaches the presenter, which disconnects before popping
        // or closing.
        activity.onBackPressed();
    }

    @Override
    public void openInstructions() {
        show(new ConnectInstructionsFragment());
    }

    private void show(Fragment fragment) {
        // addToBackStack lets Back return to the connect screen from the instructions or either
        // confirm screen.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dosellContainer, fragment)
                .addToBackStack(null)
                .commit();
    }
}
