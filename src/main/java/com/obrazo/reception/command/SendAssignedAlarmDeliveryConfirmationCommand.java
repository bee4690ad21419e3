/*
 * Sends a delivery confirmation for one alarm id to the REST API under a class-wide lock that
 * serializes these requests. It needs a non-empty auth token from the user settings and passes the
 * alarm id together with the API locale. Any result other than a case-insensitive "ok" is treated
 * as a failure and thrown. A RetrofitError is rethrown as is, while any other exception from the
 * call becomes ParseErrorOfResponseException.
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
import com.obrazo.reception.model.response.CallRespondentDelivered;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class SendAssignedAlarmDeliveryConfirmationCommand extends HttpCommand {

    private static final String METHOD = "callrespondentdelivered";
    private static final String OK = "ok";
    /**
     * Public key under which prepareParameters stores the alarm id and from which the constructor
     * reads it.
     */
    public static final String EXTRA_VALUE_ALARM_ID = SendAssignedAlarmDeliveryConfirmationCommand.class.getPackage().getName() + ".ALARM_ID";


    private static final Object LOCK = new Object();

    private final String alarmId;

    
    public SendAssignedAlarmDeliveryConfirmationCommand(final Context context, final Intent intent)
    {
        super(context, intent);

        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
    }

    
    public static Bundle prepareParameters(final String alarmId) {
        final Bundle extras = Command.prepareParameters();

        extras.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        return extras;
    }
    
    /**
     * Adds a nested command class name and its extras under fixed nested-command keys, next to the
     * alarm id.
     */
    public static Bundle prepareParameters(final String alarmId, final String nestedCommandClass, final Bundle nestedCommandExtras) {
        final Bundle extras = prepareParameters(alarmId);

        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);

        return extras;
    }
    
    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK)
        {
            final String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            // A null or empty token ends the request before any network call.
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }

            final ObrazoApiService obrazoApiService = ObrazoApiClient.getRestApiClient(getContext());
            CallRespondentDelivered res;
            try {
                res = obrazoApiService.sendDeliveryConfirmation(METHOD, authToken, alarmId, BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                // Rethrown unchanged so network and HTTP errors stay separate from the
                // ParseErrorOfResponseException raised for all other exceptions.
                throw  e;
            }  catch (final Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // e.g. "OK" or "ok" passes; null, "error" or any other text throws.
            if(res.getResult() == null || !res.getResult().equalsIgnoreCase(OK)) {
                throw new ParseErrorOfResponseException();
            }
        }
    }
}
