/*
 * Reports operator information for an alarm to the server's "operatorinformation" API method.
 * prepareParameters packs the alarm id and info text into extras, optionally with a nested
 * command, and the constructor reads both back under the same keys. doAndHandleHttpRequest
 * requires a stored auth token, sends the pair with the API locale, and turns anything but an "ok"
 * result into an exception.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.OperatorInformation;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public final class SendOperatorInformationCommand extends HttpCommand {

    private static final String METHOD = "operatorinformation";

    private static final String OK = "ok";

    /**
     * The key is the package name joined directly to "ALARM_ID"; prepareParameters and the
     * constructor both use this constant, so they stay in step.
     */
    public static final String EXTRA_VALUE_ALARM_ID = SendOperatorInformationCommand.class.getPackage().getName() + "ALARM_ID";

    public static final String EXTRA_VALUE_INFO = SendOperatorInformationCommand.class.getPackage().getName() + "INFO";

    private final String alarmId;
    private final String info;

    public SendOperatorInformationCommand(Context context, Intent intent) {
        super(context, intent);
        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        info = intent.getStringExtra(EXTRA_VALUE_INFO);
    }

    public static Bundle prepareParameters(String alarmId, String info) {
        final Bundle extras = Command.prepareParameters();
		extras.putString(EXTRA_VALUE_ALARM_ID, alarmId);
		extras.putString(EXTRA_VALUE_INFO, info);
        return extras;
    }

    /**
     * Builds the same two values as the shorter overload, then adds a nested command's class name
     * and its extras under the command executor service's keys.
     */
    public static Bundle prepareParameters(String alarmId, String info, String nestedCommandClass, Bundle nestedCommandExtras){
        final Bundle extras = prepareParameters(alarmId, info);
        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
        // Without a token the request is never sent; EmptyAuthTokenException is thrown instead.
        if (TextUtils.isEmpty(authToken)) {
            throw new EmptyAuthTokenException();
        }
        final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
        final OperatorInformation operatorInformation;
        try {
            operatorInformation = client.sendOperatorInformation(METHOD, authToken, alarmId, info, BusinessLogicRules.getLocaleForApi(getContext()));
        } catch (RetrofitError e) {
            // Transport errors keep their RetrofitError type for the caller; every other failure
            // during the call becomes ParseErrorOfResponseException after being logged.
            LOG.trace("retrofit error in during of sending operator info:" + e.toString());
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            LOG.trace("exception in during of sending operator info:", e);
            throw new ParseErrorOfResponseException();
        }
        // A null result or any value other than "ok" in any letter case counts as failure.
        if (operatorInformation.getResult() == null || !operatorInformation.getResult().equalsIgnoreCase(OK)) {
            LOG.trace("exception in during of parsing operator info response");
            throw new ParseErrorOfResponseException();
        }
    }
}
