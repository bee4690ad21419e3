/*
 * Downloads the application settings for the signed-in user, stores them in user settings and then
 * reapplies the API client's connect and read timeouts from business rules. The request runs under
 * a lock private to this class. An empty token is rejected before any network call is made.
 * prepareParameters extends the base parameter bundle with a nested command class name and its
 * extras, stored under the command-executor keys.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.AppSettings;

import retrofit.RetrofitError;

public class GetAppSettingsCommand extends HttpCommand {

    private static final String METHOD = "getappsettings";
    private static final Object LOCK = new Object();

    public GetAppSettingsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Builds on the base class's parameter bundle and adds the nested command's class name and
     * extras. Passing null for either stores a null under that key.
     */
    public static Bundle prepareParameters(String commandName, Bundle commandExtras) {

        Bundle parameters = prepareParameters();
        parameters.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", commandName);
        parameters.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", commandExtras);
        return parameters;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {

        // Private lock, so it serialises settings fetches only among instances of this class.
        synchronized (LOCK) {

            String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            // check if token is empty
            if (TextUtils.isEmpty(token)) {
                throw new EmptyAuthTokenException();
            }

            // execute http
            ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
            AppSettings response;
            try {
                // Besides the token and locale, the request sends the app name for push, read from
                // a string resource.
                response = restApiClient.getAppSettings(METHOD, token, getContext().getString(R.string.app_name_for_push),
                        BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                // Transport errors pass through as they are; every other failure is reported as a
                // parse error.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // Timeouts are reapplied only on success; any failure throws before this point and
            // leaves the client's current timeouts as they were.
            ObrazoCore.getInstance().getUserSettings().saveAppSettings(response.getAppSettings());
            ObrazoApiClient.setConnectTimeout(BusinessLogicRules.getConnectionTimeout());
            ObrazoApiClient.setReadTimeout(BusinessLogicRules.getReadTimeout());
        }
    }

}
