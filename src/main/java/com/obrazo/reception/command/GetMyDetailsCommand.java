/*
 * Fetches the current user's details and keeps only the administration URL, storing it in user
 * settings. The flow is: reject an empty token, make the call under a class-private lock, then map
 * errors so transport failures pass through and everything else becomes a parse error.
 * prepareParameters appends a nested command's class name and extras to the base parameters.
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
import com.obrazo.reception.model.response.MyDetails;

import retrofit.RetrofitError;

public class GetMyDetailsCommand extends HttpCommand {

    private static final String METHOD = "myself";
    private static final Object LOCK = new Object();

    public GetMyDetailsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Adds the nested command's class name and extras under the command-executor keys on top of
     * the base parameter bundle.
     */
    public static Bundle prepareParameters(String commandName, Bundle commandExtras) {

        Bundle parameters = prepareParameters();
        parameters.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", commandName);
        parameters.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", commandExtras);
        return parameters;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        // Serialises only this command's requests; other command classes use their own locks.
        synchronized (LOCK) {
            String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();

            // check if token is empty
            if (TextUtils.isEmpty(token)) {
                throw new EmptyAuthTokenException();
            }

            // execute http
            ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
            MyDetails response;
            try {
                response = restApiClient.getMyDetails(METHOD,
                        token,
                        BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                throw e;
            } catch (Exception e) {
                // The exception is logged at trace level with its stack before being replaced by
                // ParseErrorOfResponseException, so the original cause is visible only in the log.
                LOG.trace("exception in get objects with message:" + e.getLocalizedMessage() + ",exception:", e);
                throw new ParseErrorOfResponseException();
            }
            // Only the administration URL is persisted, overwriting any earlier value; the rest of
            // the response is discarded.
            ObrazoCore.getInstance().getUserSettings().saveMyDetailsUrl(response.getAdministrationurl());
        }
    }

}
