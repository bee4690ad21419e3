/*
 * Tests DosellManager's state stream against the simulated dispenser, which DosellSteps resets:
 * the current state replayed on subscribe, the change from connected back to NOT_USED or
 * DISCONNECTED, and reads failing once the link is closed. Two screen tests check what the connect
 * and configuration screens show when no dispenser is found or the link drops. Each test gets a
 * new Host and DosellSteps, with the server setting stored so the screens have a password;
 * tearDown stops the host.
 */
package com.obrazo.reception.dosell;

import static com.obrazo.reception.dosell.DosellSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.dosell.repository.bluetooth.DosellManager;
import com.obrazo.reception.dosell.repository.bluetooth.DosellState;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.ConfigDosellActivity;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellActivity;
import com.obrazo.reception.util.RxSchedulers;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dispenser link's states: DosellManager as the app builds it (the app's context and
 * schedulers), and what the screens do when the link fails or drops.
 */
@RunWith(RobolectricTestRunner.class)
public class DosellLinkStatesTest {
    private Host host;
    private DosellSteps steps;
    private DosellManager manager;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        steps = new DosellSteps(host);
        steps.storeServerSetting();
        // Built after DosellSteps, so the simulated dispenser is already reset and the adapter
        // enabled when the manager is created.
        manager = new DosellManager(host.app, new RxSchedulers());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void currentStateIsReplayedToANewSubscriber() {
        // blockingFirst returns at once only because the manager replays its current state; a new
        // manager starts in NOT_USED.
        assertEquals(DosellState.DOSELL_NOT_USED, manager.getStateObservable().blockingFirst());
        // blockingFirst(false) yields false if the stream completes without an item, which fails
        // the assertion.
        assertTrue(manager.connect(Observable.just(true)).blockingFirst(false));
        assertEquals(DosellState.DOSELL_CONNECTED, manager.getStateObservable().blockingFirst());
    }

    @Test
    public void disconnectGoesBackToNotUsed() {
        assertTrue(manager.connect(Observable.just(true)).blockingFirst(false));
        // An explicit disconnect returns to NOT_USED, while a dropped link (see
        // lostLinkIsDisconnected) ends in DISCONNECTED.
        manager.disconnect();
        assertEquals(DosellState.DOSELL_NOT_USED, manager.getStateObservable().blockingFirst());
        assertReadFails();
    }

    @Test
    public void lostLinkIsDisconnected() {
        assertTrue(manager.connect(Observable.just(true)).blockingFirst(false));
        // The simulated dispenser drops the link without the manager asking for it.
        steps.dosell.dropLink();
        assertEquals(DosellState.DOSELL_DISCONNECTED, manager.getStateObservable().blockingFirst());
        assertReadFails();
    }

    /** No dispenser in reach shows so on the connect screen, which then connects once one is. */
    @Test
    public void dispenserNotFoundAndThenFound() {
        // With advertising off, the scan finds no dispenser.
        steps.dosell.setAdvertising(false);
        Activity connect = host.open(new Intent(host.app, ConnectToDosellActivity.class));
        connect.findViewById(R.id.buttonConfirmPressingDosell).performClick();
        assertTrue(steps.until(() -> shows(connect, R.string.dialog_message_connecting_dosell_failed_can_not_find_any)));
        // Dismisses the failure dialog; the same screen is then pressed again, so Connect must
        // still work after a failed scan.
        steps.pressOk();

        steps.dosell.setAdvertising(true);
        connect.findViewById(R.id.buttonConfirmPressingDosell).performClick();
        // The reset dispenser has no patient data, so a successful connect reports it is not
        // configured.
        assertTrue(steps.until(() -> shows(connect, R.string.dosell_not_configured_message)));
    }

    /** A link lost during configuration is shown, and its OK ends the configuration. */
    @Test
    public void lostLinkEndsTheConfiguration() {
        // steps.connect() has already waited for this button; pressing it opens configuration for
        // the unconfigured dispenser.
        steps.connect().findViewById(R.id.buttonConfirm).performClick();
        Activity config = host.next(5_000);
        assertTrue(config instanceof ConfigDosellActivity);
        // Checked before the drop, so the assertion after it shows that the drop caused the
        // message.
        assertFalse(shows(config, R.string.dosell_connection_lost));

        steps.dosell.dropLink();
        assertTrue(steps.until(() -> shows(config, R.string.dosell_connection_lost)));
        steps.pressOk();
        assertTrue(config.isFinishing());
    }

    /**
     * Used after a close: a read must fail with BleDisconnectedException, and any other outcome
     * fails the test.
     */
    private void assertReadFails() {
        try {
            // The read's error comes out of blockingFirst as the exception caught below.
            manager.readPatientData().blockingFirst();
            fail("read without a link");
        } catch (BleDisconnectedException expected) {
            // the link is closed
        }
    }
}
