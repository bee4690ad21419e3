/*
 * Confirms to the server's "pushdeliveryreport" API method that a push arrived, sending the push,
 * alarm and external ids with app package and version, device info and, when recent enough, the
 * last known device position. The stored position in UserSettings is shared state: it is dropped
 * if stale before sending and cleared by its timestamp once the server answers "ok".
 * doAndHandleHttpRequest checks the thread's interrupted flag before starting and again after the
 * response, returning quietly in either case.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.obrazo.reception.BuildConfig;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.PushDeliveryReport;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.Utils;

import commandexecutorservice.Command;

import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

public class SendPushDeliveryConfirmationCommand extends HttpCommand {

    private static final String METHOD = "pushdeliveryreport";

    private static final String OK = "ok";

    public static final String EXTRA_VALUE_PUSH_ID = SendPushDeliveryConfirmationCommand.class.getPackage().getName() + ".PUSH_ID";
    public static final String EXTRA_VALUE_ALARM_ID = SendPushDeliveryConfirmationCommand.class.getPackage().getName() + ".ALARM_ID";
    public static final String EXTRA_VALUE_EXTERNAL_ID = SendPushDeliveryConfirmationCommand.class.getPackage().getName() + ".EXTERNAL_ID";

    private final String pushId;
    private final String alarmId;
    private final String externalId;

    public SendPushDeliveryConfirmationCommand(Context context, Intent intent) {
        super(context, intent);
        pushId = intent.getStringExtra(EXTRA_VALUE_PUSH_ID);
        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        externalId = intent.getStringExtra(EXTRA_VALUE_EXTERNAL_ID);
    }

    /**
     * Stores the three ids under their extra keys; any of them may be null and is then read back
     * as null by the constructor.
     */
    public static Bundle prepareParameters(String pushId, String alarmId, String externalId) {
        final Bundle extras = Command.prepareParameters();
        extras.putString(EXTRA_VALUE_PUSH_ID, pushId);
        extras.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        extras.putString(EXTRA_VALUE_EXTERNAL_ID, externalId);
        return extras;
    }

    /**
     * Adds a nested command's class name and extras under the command executor service's keys on
     * top of the three ids.
     */
    public static Bundle prepareParameters(String pushId, String alarmId,String externalId, String nestedCommandClass, Bundle nestedCommandExtras){
        final Bundle extras = prepareParameters(pushId, alarmId,externalId);
        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        // An interrupted thread ends the command without sending anything and without throwing.
        if (Thread.currentThread().isInterrupted()) {
            LOG.trace("early return at once");
            return;
        }

        final UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
        final String authToken = userSettings.getAuthToken();
        if(TextUtils.isEmpty(authToken)) {
            throw new EmptyAuthTokenException();
        }
        final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
        // Holds the position and its timestamp in milliseconds; it may be null when none is
        // stored.
        Pair<LatLng, Long> lastDevicePosition = userSettings.getLastDevicePosition();
        final PushDeliveryReport pushDeliveryReport;
        try {
            // Sent as package name, one space, then the version name.
            final String packageAndVersion = String.format("%s %s", ObrazoCore.getInstance().getContext().getPackageName(), BuildConfig.VERSION_NAME);
            // a position older than 15 minutes is dropped instead of being sent
            if ((lastDevicePosition != null) && System.currentTimeMillis() - lastDevicePosition.second > TimeUnit.MINUTES.toMillis(15L)) {
                // For example, a position taken 20 minutes ago exceeds 15 minutes, so it is
                // cleared from storage and neither coordinate is sent.
                userSettings.clearLastDevicePosition(lastDevicePosition.second, false);
                lastDevicePosition = null;
            }
            // Latitude and longitude are each sent as null when there is no fresh position,
            // otherwise taken from the stored point.
            pushDeliveryReport = client.sendPushDeliveryReport(METHOD, authToken, pushId, alarmId, externalId, packageAndVersion, Utils.getDeviceInfo(getContext()),
                    (lastDevicePosition != null) ? lastDevicePosition.first.latitude : null, (lastDevicePosition != null) ? lastDevicePosition.first.longitude : null, BusinessLogicRules.getLocaleForApi(getContext()));
            LOG.trace("after pushDeliveryReportCommand");
        } catch (RetrofitError e) {
            // RetrofitError passes through unchanged; any other exception becomes
            // ParseErrorOfResponseException.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseErrorOfResponseException();
        }
        // If interrupted while the request ran, the result is not checked and the stored position
        // is kept.
        if (Thread.currentThread().isInterrupted()) {
            LOG.trace("early return because thread is interrupted");
            return;
        }
        if (pushDeliveryReport.getResult() == null || !pushDeliveryReport.getResult().equalsIgnoreCase(OK)) {
            throw new ParseErrorOfResponseException();
        }
        // The position is cleared only after a successful "ok" reply, using the timestamp of the
        // position that was sent, so it stays stored if the report fails.
        if (lastDevicePosition != null) {
            userSettings.clearLastDevicePosition(lastDevicePosition.second, false);
        }
    }
}
