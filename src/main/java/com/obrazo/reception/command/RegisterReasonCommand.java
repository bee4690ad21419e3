/*
 * Sends a reason for an alarm to the server's "registerreason" method, together with the alarm id,
 * a text field, a false flag, the API locale and the user's auth token. The parameters travel as
 * intent extras: prepareParameters writes them and the constructor reads them back. A second
 * overload also stores a nested command class name and its extras under the command executor's
 * keys. The request runs under a lock shared by every instance of this class. The result is
 * checked inside the try block.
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

public class RegisterReasonCommand extends HttpCommand {

    /** Constant. */
    private static final String METHOD = "registerreason";
    /** Constant. */
    private static final String OK = "ok";

    /**
     * The key is the package name joined directly to "ALARM_ID", with no separator. The
     * constructor must read it through this same constant.
     */
    public static final String EXTRA_VALUE_ALARM_ID = RegisterReasonCommand.class.getPackage().getName() + "ALARM_ID";
    public static final String EXTRA_VALUE_INFO = RegisterReasonCommand.class.getPackage().getName() + "INFO";

    private static final Object LOCK = new Object();

    // =============================================================================================
    // Fields
    // =============================================================================================

    private final String alarmId, info;

    // =============================================================================================
    // Constructors
    // =============================================================================================

    public RegisterReasonCommand(Context context, Intent intent) {
        super(context, intent);
        // Each of these is null if the caller left out that extra.
        this.alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        this.info = intent.getStringExtra(EXTRA_VALUE_INFO);
    }

    public static Bundle prepareParameters( String alarmId, String info ) {
        Bundle b = Command.prepareParameters();
        b.putString( EXTRA_VALUE_ALARM_ID, alarmId );
        b.putString( EXTRA_VALUE_INFO, info );
        return b;
    }

    /**
     * Builds the same two extras, then adds the executor's nested-command entries;
     * actionCommandExtras is stored as a Parcelable under its own key.
     */
    public static Bundle prepareParameters( String alarmId, String info, String actionCommandClass, Bundle actionCommandExtras ) {
        Bundle b = prepareParameters( alarmId, info );
        // Literal keys that are not taken from constants here, so they must match exactly the
        // strings the executor reads.
        b.putString( "com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", actionCommandClass );
        b.putParcelable( "com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", actionCommandExtras );
        return b;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {

        synchronized ( LOCK ) {
            // The auth token is read at run time rather than in the constructor, so a token saved
            // after the command was queued is still used.
            String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            if ( TextUtils.isEmpty( authToken ) ) {
                throw new EmptyAuthTokenException();
            }

            ObrazoApiService api = ObrazoApiClient.getRestApiClient( getContext() );

            OperatorInformation response;
            try {
                // The fourth argument is always false for this command.
                response = api.registerReason( METHOD, authToken, this.alarmId, this.info, false, BusinessLogicRules.getLocaleForApi(getContext()));

                // Validate the result
                if ( response.getResult() == null || !response.getResult().equalsIgnoreCase( OK ) ) {
                    // Thrown inside the try, so the generic catch below prints it and replaces it
                    // with a new ParseErrorOfResponseException.
                    throw new ParseErrorOfResponseException();
                }
            } catch ( RetrofitError error ) {
                // RetrofitError passes through unchanged, which keeps transport failures separate
                // from bad responses.
                throw error;
            } catch ( Exception e ) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }
        }
    }
}
