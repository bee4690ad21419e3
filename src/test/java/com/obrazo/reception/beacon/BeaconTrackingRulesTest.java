/*
 * Drives BeaconsTrackingController with a stub provider, whose beacon flow the test fills batch by
 * batch, and a stub consumer that collects every reported beacon. start builds a fresh flow and
 * controller from the given settings and beacon map. batch emits one ranging result and waits for
 * the single-thread executor to take it in. timeline forces the controller to hand over what it
 * holds and lists the reported ids. Each test checks which beacons become locations under one
 * combination of window size, hit rate, filter mode and whitelist.
 */
package com.obrazo.reception.beacon;

import static org.junit.Assert.assertEquals;

import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.BeaconMap;
import com.obrazo.reception.model.response.BeaconSettings;
import com.obrazo.reception.model.response.BeaconsConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Beacon windowing and filters: BeaconsTrackingController fed ranging batches through its provider
 * interface, its timeline read through its consumer interface.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconTrackingRulesTest {
    /**
     * A, B and C follow the uuid_major_minor form, matching beacon() with major 1 and minors 1, 2
     * and 3.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    private static final String A = UUID + "_1_1";
    private static final String B = UUID + "_1_2";
    private static final String C = UUID + "_1_3";

    /**
     * The controller's only thread; tearDown stops the scan before shutting it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MutableSharedFlow<List<RawBeacon>> batches;
    private final List<ReportBeacon> reported = new ArrayList<>();
    private BeaconsTrackingController controller;

    @After
    public void tearDown() {
        controller.stopScan();
        executor.shutdownNow();
    }

    private void start(int resetTries, int hitRate, boolean allowAll, int measurements, String filterMode, BeaconMap... map) {
        // A replay cache of 100 keeps emitted batches for a collector that subscribes after
        // tryEmit.
        MutableSharedFlow<List<RawBeacon>> flow = SharedFlowKt.MutableSharedFlow(100, 0, BufferOverflow.SUSPEND);
        batches = flow;
        BeaconProviderInterface provider = new BeaconProviderInterface() {
            @Override
            public void start(BeaconsConfig beaconsConfig) {
            }

            @Override
            public void stop() {
            }

            @Override
            public Flow<List<RawBeacon>> getBeacons() {
                return flow;
            }
        };
        BeaconConsumerInterface consumer = new BeaconConsumerInterface() {
            @Override
            public Object consumeBeacons(List<ReportBeacon> beacons, Continuation<? super Unit> continuation) {
                reported.addAll(beacons);
                return Unit.INSTANCE;
            }
        };
        controller = new BeaconsTrackingController(provider, consumer, executor, ObrazoLogger.getLogger("test"), false);
        // Only the start arguments vary between tests; the other BeaconSettings values are fixed.
        controller.startScan(new BeaconsConfig(new BeaconSettings(resetTries, false, hitRate, 1000, 500, 60, UUID,
                allowAll, measurements, filterMode), new ArrayList<>(Arrays.asList(map))));
    }

    private static RawBeacon beacon(String uuid, String minor, int rssi, float distance) {
        return new RawBeacon(uuid, "1", minor, rssi, rssi, distance);
    }

    private void batch(RawBeacon... beacons) throws Exception {
        batches.tryEmit(Arrays.asList(beacons));
        // The pause gives the executor time to process this batch before the next batch or a
        // timeline read.
        Thread.sleep(150);
    }

    /** The beacon ids of the timeline handed to the consumer so far. */
    private List<String> timeline() throws Exception {
        // reported is never cleared here, so each call returns every location handed over so far,
        // not only the new ones.
        controller.forceConsume();
        List<String> ids = new ArrayList<>();
        for (ReportBeacon r : reported) {
            ids.add(r.getLocation().getBeaconId());
        }
        return ids;
    }

    @Test
    public void unfilteredWindowKeepsBeaconsHeardOftenEnoughOfTheListenedUuid() throws Exception {
        // A window of three measurements needing two hits, with all beacons allowed and no filter
        // mode: B is heard in all three batches, A only once.
        start(3, 2, true, 3, null);
        batch(beacon(UUID, "1", -60, 1), beacon(UUID, "2", -80, 3));
        batch(beacon(UUID, "2", -82, 3));
        // After two batches the window of three is not yet closed, so nothing is reported even
        // though B already has two hits.
        assertEquals(Arrays.asList(), timeline());
        // A was heard once in the window of three, the stronger foreign beacon is not listened to.
        batch(beacon(UUID, "2", -78, 3), beacon("00000000-0000-0000-0000-000000000000", "1", -40, 0.5f));
        assertEquals(Arrays.asList(B), timeline());
        // The reported rssi is B's mean over the window: (-80 - 82 - 78) / 3 = -80.
        assertEquals(-80f, reported.get(0).getLocation().getRssi(), 0.01f);
    }

    @Test
    public void libraryModesCloseEveryBatchAndPickByRssiOrDistance() throws Exception {
        // A hit rate of 5 could not be met in one batch, yet A is reported: library mode picks the
        // stronger rssi, -50 over -90.
        start(3, 5, true, 3, "library");
        batch(beacon(UUID, "1", -50, 5), beacon(UUID, "2", -90, 1));
        assertEquals(Arrays.asList(A), timeline());
        // The first controller is stopped and the list emptied before start builds a second
        // controller on a new flow.
        controller.stopScan();
        reported.clear();
        // libraryDistance picks the nearer beacon from the same batch: B at 1 over A at 5.
        start(3, 5, true, 3, "libraryDistance");
        batch(beacon(UUID, "1", -50, 5), beacon(UUID, "2", -90, 1));
        assertEquals(Arrays.asList(B), timeline());
    }

    @Test
    public void whitelistLimitsTransitionsAndEmptyWindowsResetTheLocation() throws Exception {
        // Two reset tries, a hit rate of one, a window of one measurement, whitelist only, and a
        // map allowing A to move to B.
        start(2, 1, false, 1, "none", new BeaconMap(A, new ArrayList<>(Arrays.asList(B))));
        batch(beacon(UUID, "1", -70, 2));
        // C is not an allowed transition from A, so A stays and is not recorded twice.
        batch(beacon(UUID, "3", -40, 1), beacon(UUID, "1", -70, 2));
        // B is an allowed transition from A, so it becomes the next location.
        batch(beacon(UUID, "2", -60, 2));
        // Two empty batches, matching the two reset tries, clear the location; the timeline shows
        // this as an empty id.
        batch();
        batch();
        assertEquals(Arrays.asList(A, B, ""), timeline());
    }
}
