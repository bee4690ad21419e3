/*
 * Registers a call for an alarm with the server's "registercall" API method. prepareParameters
 * stores the alarm id and info text, optionally with a nested command, and the constructor reads
 * them back. doAndHandleHttpRequest requires a stored auth token, sends the pair with a fixed
 * false flag and the API locale, and treats any result other than "ok" as failure.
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

public class SendRegisterCallCommand extends HttpCommand {

    private static final String METHOD = "registercall";

    private static final String OK = "ok";

    /**
     * The key is the package name followed directly by "ALARM_ID", used by both prepareParameters
     * and the constructor.
     */
    public static final String EXTRA_VALUE_ALARM_ID = SendRegisterCallCommand.class.getPackage().getName() + "ALARM_ID";

    public static final String EXTRA_VALUE_INFO = SendRegisterCallCommand.class.getPackage().getName() + "INFO";

    private final String alarmId;
    private final String info;

    public SendRegisterCallCommand(Context context, Intent intent) {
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
     * Extends the two-value overload with a nested command's class name and extras under the
     * command executor service's keys.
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
        // An empty or null token throws EmptyAuthTokenException before a client is built.
        if (TextUtils.isEmpty(authToken)) {
            throw new EmptyAuthTokenException();
        }
        final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
        final OperatorInformation operatorInformation;
        try {
            // The boolean argument is always false for this command.
            operatorInformation = client.sendRegisterCall(METHOD, authToken, alarmId, info, false, BusinessLogicRules.getLocaleForApi(getContext()));
            // The result check sits inside the try block, so its ParseErrorOfResponseException is
            // caught by the generic handler below, logged, and replaced by a new exception of the
            // same type.
            if (operatorInformation.getResult() == null || !operatorInformation.getResult().equalsIgnoreCase(OK)) {
                throw new ParseErrorOfResponseException();
            }
        } catch (RetrofitError e) {
            LOG.trace("retrofit error in during of sending operator info:" + e.toString());
            // RetrofitError is rethrown as is, so network and HTTP failures stay distinct from
            // response failures.
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            LOG.trace("exception in during of sending operator info:", e);
            throw new ParseErrorOfResponseException();
        }
    }
}
