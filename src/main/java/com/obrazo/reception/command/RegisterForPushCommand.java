/*
 * Sends the push token to the server's "registerforpush" method and, once the server answers,
 * records in user settings that the device token was sent. The constructor reads the token from
 * the intent extra that prepareParameters writes, and it takes the user settings from the core
 * singleton. doAndHandleHttpRequest runs under a lock shared by every instance of this class. The
 * token is saved locally before the call, so it stays saved even if the request fails. Only a
 * result of "ok" marks it as sent.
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
import com.obrazo.reception.model.response.RegisterForPush;
import com.obrazo.reception.storage.UserSettings;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class RegisterForPushCommand extends HttpCommand {

    /** Constant. */
    private static final String METHOD = "registerforpush";
    /** Constant. */
    private static final String OK = "ok";

    /**
     * Intent extra key made of the package name plus ".TOKEN". prepareParameters writes it and the
     * constructor reads it, so both must use this constant.
     */
    public static final String EXTRA_VALUE_TOKEN = RegisterForPushCommand.class.getPackage().getName() + ".TOKEN";

    /**
     * Static, so two registrations of this class never overlap; other command classes each hold
     * their own lock.
     */
    private static final Object LOCK = new Object();

    // =============================================================================================
    // Fields
    // =============================================================================================
    /** Token for push. */
    private final String token;
    private UserSettings userSettings;

    // =============================================================================================
    // Constructors
    // =============================================================================================

    public RegisterForPushCommand( Context context, Intent intent ) {
        super(context, intent);
        // Null when the extra is missing.
        this.token = intent.getStringExtra(EXTRA_VALUE_TOKEN);
        this.userSettings = ObrazoCore.getInstance().getUserSettings();
    }

    public static Bundle prepareParameters( String token ) {
        // Starts from the base command bundle so that its own entries stay alongside the token.
        Bundle b = Command.prepareParameters();
        b.putString( EXTRA_VALUE_TOKEN, token );
        return b;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {

        synchronized ( LOCK ) {
            String authToken = this.userSettings.getAuthToken();
            // TextUtils.isEmpty covers both null and "", so the request is never sent without an
            // auth token.
            if ( TextUtils.isEmpty( authToken ) ) {
                throw new EmptyAuthTokenException();
            }

            ObrazoApiService api = ObrazoApiClient.getRestApiClient( getContext() );

            RegisterForPush response;
            try {
                // Saved before the request, so a failed request still leaves the new token stored.
                this.userSettings.savePushToken(token);
                response = api.registerForPush( METHOD, authToken, token, getContext().getString(R.string.app_name_for_push), BusinessLogicRules.getLocaleForApi(getContext()));

            } catch ( RetrofitError error ) {
                // Network and HTTP errors are rethrown unchanged. Any other exception is printed
                // and turned into ParseErrorOfResponseException.
                throw error;
            } catch ( Exception e ) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // Validate the result
            if ( response.getResult() == null || !response.getResult().equalsIgnoreCase( OK ) ) {
                throw new ParseErrorOfResponseException();
            }

            // Reached only when the result equals "ok" ignoring case, so "OK" also passes.
            this.userSettings.setDeviceTokenIsSent();
        }
    }
}
