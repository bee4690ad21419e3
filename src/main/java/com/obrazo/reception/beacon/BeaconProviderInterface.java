package com.obrazo.reception.beacon;

import com.obrazo.reception.model.response.BeaconsConfig;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Source of ranged beacon batches. Java, so that Kotlin callers read getBeacons() as the property
 * beacons while BeaconProvider overrides it as a function.
 */
public interface BeaconProviderInterface {

    void start(BeaconsConfig beaconsConfig);

    void stop();

    /**
     * One list per ranging cycle; valid after start().
     */
    Flow<List<RawBeacon>> getBeacons();
}
