package com.obrazo.reception.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.ui.activity.CorridorAlarmsActivity;
import com.obrazo.reception.ui.dialog.InputCodeDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Corridor and room modes from the server's app settings, with the PIN unlock (job 23). */
@RunWith(RobolectricTestRunner.class)
public class OperatingModesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Stores the app settings as the app's GetAppSettingsCommand does with the server's answer. */
    private static Runnable settings(String... keyValues) {
        return () -> {
            try {
                ArrayList<AppSetting> list = new ArrayList<>();
                for (int i = 0; i < keyValues.length; i += 2) {
                    list.add(ObrazoApiClient.getSerializer().read(AppSetting.class, "<appsetting><key>" + keyValues[i]
                            + "</key><defaultvalue>" + keyValues[i + 1] + "</defaultvalue></appsetting>"));
                }
                ObrazoCore.getInstance().getUserSettings().saveAppSettings(list);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private AlertDialog typePin(Activity main, String pin) {
        Dialog dialog = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InputCodeDialogFragment) {
                dialog = ((InputCodeDialogFragment) fragment).getDialog();
            }
        }
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialog && dialog.isShowing());
        Host.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(pin);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1_000);
        return (AlertDialog) dialog;
    }

    @Test
    public void corridorModeAsksThePinAndAWrongPinLeavesForTheCorridorScreen() {
        Activity main = ScreensTest.main(host, settings("OPERATINGMODE", "corridor", "EDITUNLOCK", "1234",
                "ALLOWSHOWSETTINGS", "true"));
        assertTrue(ScreensTest.has(main, main.getString(R.string.drawer_corridor)));
        ScreensTest.drain(host);
        typePin(main, "0000");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(main).toString(), ScreensTest.has(main, main.getString(R.string.unlock_error_message)));
        ((AlertDialog) error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity corridor = host.next(5_000);
        assertTrue(String.valueOf(corridor), corridor instanceof CorridorAlarmsActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void corridorModeRightPinUnlocksTheDrawer() {
        Activity main = ScreensTest.main(host, settings("OPERATINGMODE", "Corridor", "EDITUNLOCK", "1234"));
        ScreensTest.drain(host);
        typePin(main, "1234");
        assertTrue(!ScreensTest.has(main, main.getString(R.string.unlock_error_message)));
        assertTrue(!main.isFinishing());
        ScreensTest.drawer(host, main, main.getString(R.string.drawer_other_respondents));
        assertTrue(Host.texts(main).toString(), ScreensTest.has(main, "Ward A"));
    }
}
