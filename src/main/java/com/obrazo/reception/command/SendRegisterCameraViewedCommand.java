/*
 * Tells the server, through the "registercameraviewed" API method, that an alarm's camera was
 * viewed, with an info text. Extras built by prepareParameters, optionally with a nested command,
 * are read back in the constructor. doAndHandleHttpRequest checks the stored auth token, sends
 * alarm id and info with a fixed false flag and the API locale, and fails on any result other than
 * "ok".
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

public class SendRegisterCameraViewedCommand extends HttpCommand {

    private static final String METHOD = "registercameraviewed";

    private static final String OK = "ok";

    /**
     * The key is the package name immediately followed by "ALARM_ID"; both the builder and the
     * constructor use this constant.
     */
    public static final String EXTRA_VALUE_ALARM_ID = SendRegisterCameraViewedCommand.class.getPackage().getName() + "ALARM_ID";

    public static final String EXTRA_VALUE_INFO = SendRegisterCameraViewedCommand.class.getPackage().getName() + "INFO";

    private final String alarmId;
    private final String info;

    public SendRegisterCameraViewedCommand(Context context, Intent intent) {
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
     * Adds a nested command's class name and extras under the command executor service's keys to
     * the two basic values.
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
        // The command throws EmptyAuthTokenException instead of calling the API when no token is
        // stored.
        if (TextUtils.isEmpty(authToken)) {
            throw new EmptyAuthTokenException();
        }
        final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
        final OperatorInformation operatorInformation;
        try {
            // The boolean argument is passed as false on every call.
            operatorInformation = client.sendRegisterCameraViewed(METHOD, authToken, alarmId, info, false, BusinessLogicRules.getLocaleForApi(getContext()));
            // Because this check is inside the try block, the thrown exception reaches the generic
            // catch, which logs it and throws a fresh ParseErrorOfResponseException.
            if (operatorInformation.getResult() == null || !operatorInformation.getResult().equalsIgnoreCase(OK)) {
                throw new ParseErrorOfResponseException();
            }
        } catch (RetrofitError e) {
            LOG.trace("retrofit error in during of sending register camera viewed info:" + e.toString());
            // Transport failures keep their RetrofitError type; all other exceptions are
            // converted.
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            LOG.trace("exception in during of sending register camera viewed:", e);
            throw new ParseErrorOfResponseException();
        }
    }
}
