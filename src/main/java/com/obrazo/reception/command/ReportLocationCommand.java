/*
 * Reports a location string to the server's "reportlocation" method and returns any alarm ids from
 * the response as the command's result. doAndHandleHttpRequest stores the response in a field, and
 * postSuccess later reads that field. postSuccess therefore relies on a request that has completed
 * and passed the "ok" check. Requests from instances of this class are serialized by a static
 * lock.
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
import com.obrazo.reception.model.response.ReportLocation;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class ReportLocationCommand extends HttpCommand {

    /** Constant. */
    private static final String METHOD = "reportlocation";
    /** Constant. */
    private static final String OK = "ok";

    /**
     * Extra key for the location string. The constructor reads it back with this same constant.
     */
    public static final String EXTRA_VALUE_LOCATION = ReportLocationCommand.class.getPackage().getName() + ".LOCATION";
    /**
     * Key under which postSuccess puts the list of alarm ids in the result bundle.
     */
    public static final String EXTRA_ALARMS = ReportLocationCommand.class.getPackage().getName() + ".EXTRA_ALARMS";

    private static final Object LOCK = new Object();

    // =============================================================================================
    // Fields
    // =============================================================================================
    private final String location;

    /**
     * Links the request step to postSuccess. It is null until the API call returns.
     */
    private ReportLocation response;

    // =============================================================================================
    // Constructors
    // =============================================================================================

    public ReportLocationCommand( Context context, Intent intent ) {
        super(context, intent);
        this.location = intent.getStringExtra(EXTRA_VALUE_LOCATION);
    }

    public static Bundle prepareParameters( String location ) {
        Bundle b = Command.prepareParameters();
        b.putString( EXTRA_VALUE_LOCATION, location );
        return b;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {

        synchronized ( LOCK ) {
            String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            if ( TextUtils.isEmpty( authToken ) ) {
                throw new EmptyAuthTokenException();
            }

            ObrazoApiService api = ObrazoApiClient.getRestApiClient( getContext() );

            try {
                // The fourth argument is sent as an empty string.
                this.response = api.reportLocation( METHOD, authToken, this.location, "", BusinessLogicRules.getLocaleForApi(getContext()));

            } catch (RetrofitError error) {
                // Transport errors are rethrown as they are. Other exceptions are printed and
                // reported as ParseErrorOfResponseException.
                throw error;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // Validate the result
            if ( this.response.getResult() == null || !this.response.getResult().equalsIgnoreCase( OK ) ) {
                // A missing result or any value other than "ok" (ignoring case) fails the command,
                // so postSuccess does not see it.
                throw new ParseErrorOfResponseException();
            }
        }
    }

    @Override
    protected void postSuccess() {
        Bundle resultData = new Bundle();
        // A null or empty alarm list leaves EXTRA_ALARMS out of the bundle. With 2 alarms, for
        // example, the log shows "size:2" and the list is stored.
        if(this.response.getAlarms() != null && this.response.getAlarms().size() > 0) {
            LOG.trace("report location, response.getAlarms size:" + this.response.getAlarms().size());
            resultData.putStringArrayList(EXTRA_ALARMS, this.response.getAlarms());
        } else {
            LOG.trace("report location, response.getAlarms size:0");
        }
        // The result code is always 0. The bundle may be empty, so readers must check for
        // EXTRA_ALARMS.
        postResult(0, resultData);
    }
}
