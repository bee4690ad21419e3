/*
 * Registers an action, with its info text, for one alarm on the server. Alarm id and info go from
 * prepareParameters through the intent extras into final fields. doAndHandleHttpRequest runs under
 * a lock private to this class. It checks for a stored auth token, sends the request with a fixed
 * false flag and the API locale, and accepts only an ok result. Nothing from the response is
 * stored; HttpCommand posts the success.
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

public class RegisterActionCommand extends HttpCommand {

    /**
     * The keys are the package name followed directly by a suffix, with no separator.
     */
    public static final String EXTRA_VALUE_ALARM_ID = RegisterActionCommand.class.getPackage().getName() + "ALARM_ID";
    public static final String EXTRA_VALUE_INFO = RegisterActionCommand.class.getPackage().getName() + "INFO";

    private static final String METHOD = "registeraction";
    private static final String OK = "ok";

    private final String alarmId;

    private final String info;
    private static final Object LOCK = new Object();

    public RegisterActionCommand(Context context, Intent intent) {
        super(context, intent);

        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        info = intent.getStringExtra(EXTRA_VALUE_INFO);
    }

    public static Bundle prepareParameters(String alarmId, String info) {
        Bundle extras = Command.prepareParameters();
        extras.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        extras.putString(EXTRA_VALUE_INFO, info);
        return extras;
    }

    /**
     * Adds the nested-command class name and extras under the command executor's keys, on top of
     * the alarm id and info.
     */
    public static Bundle prepareParameters(String alarmId, String info, String nestedCommandName, Bundle nestedCommandExtras) {
        Bundle extras = prepareParameters(alarmId, info);
        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandName);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }

            ObrazoApiService api = ObrazoApiClient.getRestApiClient(getContext());

            try {
                OperatorInformation result = api.registerAction(
                        METHOD,
                        authToken,
                        alarmId,
                        info,
                        false,
                        BusinessLogicRules.getLocaleForApi(getContext())
                );
                // A null or non-ok result throws inside the try. The generic catch below then
                // replaces it with a new ParseErrorOfResponseException, so it reaches HttpCommand
                // the same way as any other non-network failure.
                if (result.getResult() != null && result.getResult().equalsIgnoreCase(OK)) {
                } else {
                    throw new ParseErrorOfResponseException();
                }

            } catch (RetrofitError e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();

                throw new ParseErrorOfResponseException();
            }
        }
    }
}
