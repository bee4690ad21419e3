/*
 * Writes a trace line with the device's idle state, power-save state and battery-optimisation
 * exemption. It does this once when watching starts and again on each broadcast of either mode
 * change. start registers one receiver for both actions on the application context, and the
 * receiver passes the broadcast action as the reason. Every line queries PowerManager afresh, so
 * it shows the state at logging time.
 */
package com.obrazo.reception.phone;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.obrazo.reception.log.ObrazoLogger;

/**
 * Logs the device's idle (Doze) and power-save mode when watching starts and on every change.
 * Needs API 23; ObrazoCore starts it only there.
 */
@TargetApi(Build.VERSION_CODES.M)
public class DeviceModeController {

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
    private final Context context;
    /**
     * Guarded by the synchronized start, so the receiver is registered at most once.
     */
    private boolean started;

    private final BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action only labels the line; logMode reads the current state itself.
            logMode(intent.getAction());
        }
    };

    public DeviceModeController(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        context.registerReceiver(modeReceiver, filter);
        // The reason start tells the first line apart from lines triggered by broadcasts.
        logMode("start");
    }

    private void logMode(String reason) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without the power service nothing is logged.
        if (powerManager == null) {
            return;
        }
        // ignoringBatteryOptimizations is true when this package is exempt from the system's
        // battery optimisations for background work.
        LOG.trace("device mode (" + reason + "): idle:" + powerManager.isDeviceIdleMode()
                + ", powerSave:" + powerManager.isPowerSaveMode()
                + ", ignoringBatteryOptimizations:" + powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
    }
}
