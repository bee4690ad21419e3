/*
 * Downloads the list of objects for the signed-in user and replaces the repository's stored
 * objects with it. The auth token is checked first, and an empty token throws before any network
 * call. The request and the save both run under a class-private lock. prepareParameters attaches a
 * nested command's class name and extras to the base parameter bundle.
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
import com.obrazo.reception.model.response.Objects;

import retrofit.RetrofitError;

public class GetObjectsCommand extends HttpCommand {

    private static final String METHOD = "objects";
    private static final Object LOCK = new Object();

    public GetObjectsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Adds the nested command's class name and extras under the command-executor keys to the base
     * parameters.
     */
    public static Bundle prepareParameters(String commandName, Bundle commandExtras) {

        Bundle parameters = prepareParameters();
        parameters.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", commandName);
        parameters.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", commandExtras);
        return parameters;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        // Holding the lock across both the call and the save keeps two object fetches from saving
        // their results out of order.
        synchronized (LOCK) {
            String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();

            // check if token is empty
            if (TextUtils.isEmpty(token)) {
                throw new EmptyAuthTokenException();
            }

            // execute http
            ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
            Objects response;
            try {
                response = restApiClient.getObjects(METHOD,
                        token,
                        BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                // Transport failures are rethrown as they are; any other exception is logged at
                // trace level and mapped to a parse error.
                throw e;
            } catch (Exception e) {
                LOG.trace("exception in get objects with message:" + e.getLocalizedMessage() + ",exception:", e);
                throw new ParseErrorOfResponseException();
            }
            // The save happens only after a successful call, so a failed request leaves the
            // previously stored objects intact.
            repository.saveObjects(response.getObjects());
        }
    }

}
