/*
 * Sends a free-text message to the server's "msg" API method for the signed-in user. Callers build
 * the extras with prepareParameters, the constructor reads the text back under the same key, and
 * doAndHandleHttpRequest checks the stored auth token, sends the text with the API locale and
 * accepts only an "ok" result.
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
import com.obrazo.reception.model.response.Msg;
import com.obrazo.reception.util.Utils;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public final class SendMessageCommand extends HttpCommand {

    private static final String METHOD = "msg";

    private static final String OK = "ok";

    /**
     * Key shared by prepareParameters and the constructor, so both sides read and write the text
     * under one name.
     */
    public static final String EXTRA_VALUE_TEXT = SendMessageCommand.class.getPackage().getName() + ".TEXT";

    private String text;

    public SendMessageCommand(Context context, Intent intent) {
        super(context, intent);
        text = intent.getStringExtra(EXTRA_VALUE_TEXT);
    }

    public static Bundle prepareParameters(String sourceText) {
        final Bundle extras = Command.prepareParameters();
		extras.putString(EXTRA_VALUE_TEXT, sourceText);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
        // An empty or null token stops the command before any request is made.
        if (TextUtils.isEmpty(authToken)) {
            throw new EmptyAuthTokenException();
        }
        final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
        final Msg msg;
        try {
            // A null or empty text is replaced by the device info string, and the field keeps that
            // value afterwards.
            if (TextUtils.isEmpty(text)) {
                text = Utils.getDeviceInfo(getContext());
            }
            msg = client.sendMessage(METHOD, authToken, text, BusinessLogicRules.getLocaleForApi(getContext()));
        } catch (RetrofitError e) {
            // RetrofitError is rethrown unchanged, while any other exception is logged and
            // reported as ParseErrorOfResponseException.
            LOG.trace("retrofit error in during of sending message:" + e.toString());
            throw e;
        } catch(Exception e) {
            e.printStackTrace();
            LOG.trace("exception in during of sending message info:", e);
            throw new ParseErrorOfResponseException();
        }
        // Success needs a result equal to "ok" ignoring case, so "OK" passes but null or "error"
        // throws.
        if (msg.getResult() == null || !msg.getResult().equalsIgnoreCase(OK)) {
            LOG.trace("exception in during of parsing message response");
            throw new ParseErrorOfResponseException();
        }
    }
}
