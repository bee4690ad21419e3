/*
 * Logs the current user out on the server and then stops the foreground service in every case:
 * success, failure, or no call at all for lack of a token. Before the request, when a beacons
 * configuration exists, pending beacon data is force-consumed and uploaded by running an
 * UploadBeaconsCommand directly on this thread. A result other than ok, compared ignoring case, is
 * a parse error.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.ObrazoForegroundService;
import com.obrazo.reception.model.response.LogoutResponse;

import retrofit.RetrofitError;

public class LogoutCommand extends HttpCommand {

    private static final String METHOD = "logout";

    private static final String OK = "ok";

    /**
     * Private to this class, so overlapping logouts are serialized.
     */
    private static final Object LOCK = new Object();

    public LogoutCommand(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            try {
                String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
                if (TextUtils.isEmpty(authToken)) {
                    throw new EmptyAuthTokenException();
                }

                ObrazoApiService api = ObrazoApiClient.getRestApiClient(getContext());
                LogoutResponse result;
                try {
                    // The beacon upload sits inside the same try as the logout call. If it throws,
                    // the logout request is not sent, and the failure is reported like a failed
                    // request.
                    if (ObrazoCore.getInstance().getUserSettings().getBeaconsConfig() != null) {
                        ObrazoCore.getInstance().getBeaconsTrackingController().forceConsume();
                        Intent otherCommandIntent = new Intent();
                        otherCommandIntent.putExtras(UploadBeaconsCommand.prepareParameters());
                        UploadBeaconsCommand command = new UploadBeaconsCommand(ObrazoCore.getInstance().getContext(), otherCommandIntent);
                        command.run();
                    }

                    result = api.logout(
                            METHOD,
                            authToken,
                            BusinessLogicRules.getLocaleForApi(getContext())
                    );

                } catch (RetrofitError e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();

                    throw new ParseErrorOfResponseException();
                }
                if (result.getResult() != null && result.getResult().equalsIgnoreCase(OK)) {
                } else {
                    throw new ParseErrorOfResponseException();
                }
            } finally {
                // Sits in a finally block, so the service is stopped even when an exception leaves
                // this method, including EmptyAuthTokenException.
                ObrazoForegroundService.stop(getContext());
            }
        }
    }
}
