/*
 * Tracks the battery percentage and charging state from ACTION_BATTERY_CHANGED broadcasts and
 * writes a trace line whenever either one changes. start registers the receiver once, on the
 * application context. It feeds the sticky intent returned by registration through update, the
 * same path later broadcasts take. The volatile fields let the latest values be read from other
 * threads.
 */
package com.obrazo.reception.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.obrazo.reception.log.ObrazoLogger;

/**
 * Watches the battery: keeps the last level and charging state and logs each change of them.
 */
public class BatteryController {

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
    private final Context context;
    /**
     * -1 means unknown. If the first reading is also -1 and not charging, it matches the initial
     * values and nothing is logged.
     */
    private volatile int batteryPercent = -1;
    private volatile boolean charging;
    /**
     * Guarded by the synchronized start, so the receiver is registered at most once.
     */
    private boolean started;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    public BatteryController(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The battery broadcast is sticky, so the current state is read at once.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // registerReceiver returns the current sticky battery intent, or null; update ignores
        // null.
        update(context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private void update(Intent intent) {
        if (intent == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Example: level 45 on scale 50 gives 90. Integer division rounds down, so 199 of 200
        // gives 99. A missing level or a scale of zero or less gives -1, which avoids dividing by
        // zero.
        int percent = (level >= 0 && scale > 0) ? (level * 100 / scale) : -1;
        // A full battery counts as charging. A missing status reads as -1, which counts as not
        // charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // Logs only on change, so repeated identical broadcasts add no log lines.
        if (percent != batteryPercent || isCharging != charging) {
            batteryPercent = percent;
            charging = isCharging;
            LOG.trace("battery level:" + percent + "%, charging:" + isCharging
                    + ", plugged:" + intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
        }
    }
}
