package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.ReportPosition;
import com.obrazo.reception.storage.UserSettings;

import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Reports the device to the server (a ping answer and the periodic report), with the last known
 * position when it is fresh. The server's last push date comes back under
 * EXTRA_VALUE_LAST_PUSH_DATE, so the alarm list can be fetched when it is newer than the list.
 */
public class ReportPositionCommand extends HttpCommand {

    private static final String METHOD = "report";

    private static final String OK = "ok";

    /** Result key: the server's last push date (java.util.Date), absent when the server sent none. */
    public static final String EXTRA_VALUE_LAST_PUSH_DATE = ReportPositionCommand.class.getPackage().getName() + ".LAST_PUSH_DATE";

    private static final Object LOCK = new Object();

    /**
     * Set by doAndHandleHttpRequest and read by postSuccess.
     */
    private ReportPosition response;

    public ReportPositionCommand(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            final UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
            final String authToken = userSettings.getAuthToken();
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }
            final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
            // Like the push delivery report: a position older than 15 minutes is not sent.
            Pair<LatLng, Long> lastDevicePosition = userSettings.getLastDevicePosition();
            if (lastDevicePosition != null && System.currentTimeMillis() - lastDevicePosition.second > TimeUnit.MINUTES.toMillis(15L)) {
                lastDevicePosition = null;
            }
            try {
                response = client.report(METHOD, authToken, "",
                        (lastDevicePosition != null) ? lastDevicePosition.first.latitude : null,
                        (lastDevicePosition != null) ? lastDevicePosition.first.longitude : null,
                        BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }
            if (response.getResult() == null || !response.getResult().equalsIgnoreCase(OK)) {
                throw new ParseErrorOfResponseException();
            }
        }
    }

    @Override
    protected void postSuccess() {
        Bundle result = new Bundle();
        if (response.getLastPush() != null) {
            result.putSerializable(EXTRA_VALUE_LAST_PUSH_DATE, response.getLastPush());
        }
        postResult(0, result);
    }
}
