/*
 * Fetches the user notes for one alarm from the server and stores them in the repository under
 * that alarm id. The alarm id goes from prepareParameters through the intent extras into the
 * constructor. HttpCommand.doWork then calls doAndHandleHttpRequest, which requires a stored auth
 * token, makes the request, and either saves the notes or throws so that the base class posts a
 * typed error.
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
import com.obrazo.reception.model.response.UserNotes;

import retrofit.RetrofitError;

public class GetUserNotesCommand extends HttpCommand {

    /**
     * The key is built from the fully qualified class name, so it differs from the extra keys of
     * the other commands here.
     */
    private static final String EXTRA_PARAM_ALARM_ID = GetUserNotesCommand.class.getName() + ".extra.ALARM_ID";

    private static final String METHOD = "usernotes";
    private static final String OK = "ok";

    private String alarmId;

    public GetUserNotesCommand(Context context, Intent intent) {
        super(context, intent);

        alarmId = intent.getStringExtra(EXTRA_PARAM_ALARM_ID);
    }

    public static Bundle prepareParameters(String alarmId) {
        Bundle extras = prepareParameters();
        extras.putString(EXTRA_PARAM_ALARM_ID, alarmId);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            throw new EmptyAuthTokenException();
        }

        ObrazoApiService api = ObrazoApiClient.getRestApiClient(getContext());
        UserNotes result;
        try {
            result = api.getUserNotes(
                    METHOD,
                    authToken,
                    alarmId,
                    BusinessLogicRules.getLocaleForApi(getContext())
            );
        } catch (RetrofitError e) {
                // Rethrown unchanged so that HttpCommand can tell network failures from HTTP
                // status errors; any other failure is reported as a parse error.
                throw e;
        } catch (Exception e) {
            LOG.trace("exception in get user notes command, ex:", e);

            throw new ParseErrorOfResponseException();
        }
        // Only a result of "ok", in any letter case, counts as success. A null or different result
        // is a parse error, and nothing is saved.
        if (result.getResult() != null && result.getResult().equalsIgnoreCase(OK)) {
            repository.saveUserNotesForAlarm(alarmId, result.getUserNotes());
        } else {
            throw new ParseErrorOfResponseException();
        }
    }
}
