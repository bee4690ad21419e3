/*
 * Changes the user's availability on the server and, after an "ok" reply, saves the status text
 * and index in UserSettings. prepareParameters packs a status text and an index into extras;
 * doAndHandleHttpRequest turns the index into one of three API methods and sends the text only for
 * the custom-status method. A static lock spans the request and the save, so status changes from
 * separate commands in one process do not interleave.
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
import com.obrazo.reception.model.response.SetStatus;
import com.obrazo.reception.storage.UserSettings;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class SetStatusCommand extends HttpCommand {

    private static final String METHOD_SET_AVAILABLE = "setavailable";
    private static final String METHOD_SET_BUSY = "setbusy";
    private static final String METHOD_SET_STATUS = "setstatus";

    private static final String OK = "ok";

    /**
     * Private key, so outside callers can set the status only through prepareParameters.
     */
    private static final String EXTRA_VALUE_USER_STATUS = SetStatusCommand.class.getPackage().getName() + ".USER_STATUS";
    private static final String EXTRA_VALUE_USER_STATUS_INDEX = SetStatusCommand.class.getPackage().getName() + ".USER_STATUS_INDEX";

    /**
     * Shared by every instance, so each status change finishes its request and save before the
     * next begins.
     */
    private static final Object LOCK = new Object();

    private final String userStatus;
    private final int userStatusIndex;

    /**
     * Taken at construction and used to save the new status after a successful reply.
     */
    private UserSettings userSettings;

    public SetStatusCommand(Context context, Intent intent) {
        super(context, intent);
        userStatus = intent.getStringExtra(EXTRA_VALUE_USER_STATUS);
        // A missing index reads as 0, which selects the available method below.
        userStatusIndex = intent.getIntExtra(EXTRA_VALUE_USER_STATUS_INDEX, 0);
        userSettings = ObrazoCore.getInstance().getUserSettings();
    }

    public static Bundle prepareParameters(String status, int statusIndex) {
        final Bundle extras = Command.prepareParameters();
		extras.putString(EXTRA_VALUE_USER_STATUS, status);
		extras.putInt(EXTRA_VALUE_USER_STATUS_INDEX, statusIndex);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            // Without a stored token the command throws EmptyAuthTokenException and nothing is
            // sent.
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }

            // Stays null for busy and available, so those requests carry no status text.
            String argument = null;

            // index 2 sends a custom status text, 1 means busy, anything else available
            final String method;
            if (userStatusIndex == 2) {
                method = METHOD_SET_STATUS;
                argument = userStatus;
            } else if (userStatusIndex == 1) {
                method = METHOD_SET_BUSY;
            } else {
                method = METHOD_SET_AVAILABLE;
            }

        final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
        final SetStatus setStatus;
        try {
            // The chosen method name is passed as the API method argument.
            setStatus = client.setStatus(method, authToken, argument, BusinessLogicRules.getLocaleForApi(getContext()));
        } catch (RetrofitError e) {
            // RetrofitError is rethrown unchanged; any other failure becomes
            // ParseErrorOfResponseException.
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            throw new ParseErrorOfResponseException();
        }
        // A null result or any value other than "ok" ignoring case fails the command before
        // anything is saved.
        if (setStatus.getResult() == null || !setStatus.getResult().equalsIgnoreCase(OK)) {
            throw new ParseErrorOfResponseException();
        }
        // Saves the text and index exactly as received, so for index 1 or 0 the stored text is
        // whatever the caller passed, even though it was not sent.
        userSettings.saveUserStatusAndIndex(userStatus, userStatusIndex);
        }
    }
}
