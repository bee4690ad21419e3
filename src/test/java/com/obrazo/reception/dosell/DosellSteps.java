package com.obrazo.reception.dosell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.repository.dto.PatientData;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellActivity;
import com.obrazo.reception.dosell.screens.menu.DosellMenuActivity;
import com.obrazo.reception.push.Pushes;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dosellsim.SimulatedDosell;

/**
 * What the dispenser tests share: a phone ready for a Bluetooth LE scan (Bluetooth on, location on
 * and permitted), a new simulated dispenser, and the user's steps to the dispenser's screens.
 * The dispenser's password is the server's DOSELL_CONNECTION app setting, which a login stores.
 */
class DosellSteps {
    final Host host;
    final SimulatedDosell dosell = SimulatedDosell.getInstance();

    DosellSteps(Host host) {
        this.host = host;
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        dosell.reset();
    }

    /** For the tests that skip the login: stores anna's DOSELL_CONNECTION setting as the app stores the server's. */
    void storeServerSetting() {
        ObrazoCore.getInstance().getUserSettings().saveUsername("anna");
        try {
            Pushes.settings("DOSELL_CONNECTION", SimulatedDosell.FACTORY_PASSWORD);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dispenser was configured earlier for Anna Berg, dispensing at 08:00 and 20:30. */
    void configuredDispenser() {
        dosell.connect(null);
        dosell.authorize(SimulatedDosell.FACTORY_PASSWORD);
        dosell.writePatientData(new PatientData("Anna", "Berg"));
        dosell.writeDispensingTimes(Arrays.asList(8 * 60, 20 * 60 + 30));
        dosell.disconnect();
    }

    /** Opens the connect screen with the drawer entry's intent and presses Connect. */
    Activity connect() {
        Activity connect = host.open(new Intent(host.app, ConnectToDosellActivity.class));
        connect.findViewById(R.id.buttonConfirmPressingDosell).performClick();
        until(() -> connect.findViewById(R.id.buttonConfirm) != null);
        return connect;
    }

    /** Connects to the configured dispenser and opens its menu, which then reads the dispenser. */
    ActivityController<DosellMenuActivity> openMenu() {
        Activity connect = connect();
        assertTrue(until(() -> shows(connect, "Connected to the dispenser of Anna Berg.")));
        connect.findViewById(R.id.buttonConfirm).performClick();
        host.run(100);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DosellMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DosellMenuActivity.class, intent).setup();
    }

    void click(Activity activity, int id) {
        host.run(100);
        activity.findViewById(id).performClick();
        host.run(100);
    }

    void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity activity, int string) {
        return shows(activity, activity.getString(string));
    }

    static boolean shows(Activity activity, String text) {
        for (String shown : Host.texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the host until the condition holds, for at most 10 s. */
    boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            host.run(50);
        }
        return true;
    }
}
