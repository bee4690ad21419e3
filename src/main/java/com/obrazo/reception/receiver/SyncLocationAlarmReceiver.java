/*
 * On each alarm broadcast, it checks the login and selected respondent groups, then keeps the
 * broadcast alive with goAsync while a LocationHelper listens on the main looper. One Runnable
 * does the whole report. It can be reached from a location update, from the timeout, or straight
 * away when updates cannot start, and its done flag lets it run only once. It stops the updates,
 * sends the ReportPositionCommand request, schedules the next alarm and finishes the pending
 * result.
 */
package com.obrazo.reception.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obrazo.reception.command.ReportPositionCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.location.LocationHelper;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.storage.UserSettings;

/**
 * Fired by the alarm ObrazoCore schedules (request code 3). While the user is logged in it waits
 * up to LocationHelper.UPDATE_INTERVAL_IN_MILLISECONDS for a fresh position, reports the position
 * and schedules the next report. After logout it schedules nothing, so the reports stop.
 */
public class SyncLocationAlarmReceiver extends BroadcastReceiver {

    private static final ObrazoLogger LOG = ObrazoLogger.getLogger("SyncLocationAlarmReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
        LOG.trace("onReceive, isLoginOn:" + userSettings.isLoginOn());
        // Without selected respondent groups it also returns before rescheduling, so the alarm
        // chain stops there too.
        if (!userSettings.isLoginOn() || !userSettings.isSelectedRespondentGroups()) {
            return;
        }

        // goAsync lets onReceive return while the work goes on; the broadcast stays open until
        // finish is called in report.
        final PendingResult pendingResult = goAsync();
        // The location callback, the timeout and report all run on the main thread, so the done
        // flag needs no locking.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array lets the Runnable, created first, reach the helper assigned after
        // it, since captured locals must be effectively final.
        final LocationHelper[] locationHelper = new LocationHelper[1];
        final Runnable report = new Runnable() {
            private boolean done;

            @Override
            public void run() {
                // A location update and the timeout can both post report, and updates can post it
                // several times; only the first run does the work.
                if (done) {
                    return;
                }
                done = true;
                // Drops the pending timeout and any other queued posts once the report starts.
                handler.removeCallbacks(this);
                // Always set by now: the location callback only posts report, and report runs
                // directly only after the assignment.
                locationHelper[0].stopLocationUpdates();
                ObrazoCore.getInstance().getServiceHelper().getRequest(ReportPositionCommand.class.getName(),
                        ReportPositionCommand.prepareParameters());
                // Schedules the next alarm, which keeps the periodic reports going.
                ObrazoCore.getInstance().startSyncLocationAlarmManager();
                if (pendingResult != null) {
                    pendingResult.finish();
                }
            }
        };
        // Each update posts report rather than running it inline, so it runs on the main thread
        // after the callback returns.
        locationHelper[0] = new LocationHelper(context, location -> handler.post(report), Looper.getMainLooper());
        if (locationHelper[0].startLocationUpdates()) {
            // If no position arrives in time, report runs after UPDATE_INTERVAL_IN_MILLISECONDS
            // anyway.
            handler.postDelayed(report, LocationHelper.UPDATE_INTERVAL_IN_MILLISECONDS);
        } else {
            // When updates cannot start, it reports at once without waiting.
            report.run();
        }
    }
}
