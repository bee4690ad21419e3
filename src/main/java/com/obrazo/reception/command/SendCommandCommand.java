/*
 * Sends a command, with its id, arguments and optional message, for an alarm to the REST API, and
 * on success posts the server's reply message as the result. Inputs travel as intent extras
 * written by prepareParameters and read in the constructor. doAndHandleHttpRequest stores the
 * response in a field that postSuccess reads, so postSuccess depends on a successful request
 * having run first. A class-wide lock serializes requests. An empty auth token or a result other
 * than a case-insensitive "ok" raises an exception, and RetrofitError passes through unchanged.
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
import com.obrazo.reception.model.response.SendCommand;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class SendCommandCommand extends HttpCommand {

    private static final String METHOD = "command";

    private static final String OK = "ok";

    public static final String EXTRA_VALUE_ALARM_ID = SendCommandCommand.class.getPackage().getName() + ".ALARM_ID";

    public static final String EXTRA_VALUE_COMMAND_ID = SendCommandCommand.class.getPackage().getName() + ".COMMAND_ID";

    public static final String EXTRA_VALUE_COMMAND_ARGS = SendCommandCommand.class.getPackage().getName() + ".COMMAND_ARGS";

    /**
     * Key of the outgoing result Bundle that carries the server message; it is distinct from
     * EXTRA_VALUE_COMMAND_MESSAGE, which carries the input message.
     */
    public static final String EXTRA_VALUE_MESSAGE = SendCommandCommand.class.getPackage().getName() + ".MESSAGE";

    public static final String EXTRA_VALUE_COMMAND_MESSAGE = SendCommandCommand.class.getPackage().getName() + ".COMMAND_MESSAGE";

    private static final Object LOCK = new Object();

    private final String alarmId;

    private final String commandId;

    private final String message;
    private String commandArgs;

    /**
     * Set by doAndHandleHttpRequest and read by postSuccess.
     */
    private SendCommand response;

    public SendCommandCommand(final Context context, final Intent intent) {
        super(context, intent);

        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        commandId = intent.getStringExtra(EXTRA_VALUE_COMMAND_ID);
        commandArgs= intent.getStringExtra(EXTRA_VALUE_COMMAND_ARGS);
        // Only the four-argument overload sets this extra; otherwise message is null and null is
        // sent to the API.
        message= intent.getStringExtra(EXTRA_VALUE_COMMAND_MESSAGE);
    }

    public static Bundle prepareParameters(final String alarmId, final String commandId, final String commandArgs) {
        final Bundle extras = Command.prepareParameters();

        extras.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        extras.putString(EXTRA_VALUE_COMMAND_ID, commandId);
        extras.putString(EXTRA_VALUE_COMMAND_ARGS, commandArgs);
        return extras;
    }

    public static Bundle prepareParameters(final String alarmId, final String commandId, final String commandArgs, final String commandMessage) {
        final Bundle extras = Command.prepareParameters();

        extras.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        extras.putString(EXTRA_VALUE_COMMAND_ID, commandId);
        extras.putString(EXTRA_VALUE_COMMAND_ARGS, commandArgs);
        extras.putString(EXTRA_VALUE_COMMAND_MESSAGE, commandMessage);
        return extras;
    }

    /**
     * Builds on the three-argument overload, so no command message is included, and adds the
     * nested command class name and its extras.
     */
    public static Bundle prepareParameters(final String alarmId, final String commandId, final String commandArgs, final String nestedCommandClass, final Bundle nestedCommandExtras) {
        final Bundle extras = prepareParameters(alarmId, commandId, commandArgs);

        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);

        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            final String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }

            final ObrazoApiService obrazoApiService = ObrazoApiClient.getRestApiClient(getContext());


            try {
                response = obrazoApiService.sendCommand(METHOD, authToken, alarmId, commandId, commandArgs, message, BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                throw  e;
            }  catch (final Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // e.g. a result of "OK" passes; null or "fail" throws.
            if (response.getResult() == null || !response.getResult().equalsIgnoreCase(OK)) {
                throw new ParseErrorOfResponseException();
            }
        }
    }

    /**
     * Posts code 0 with the server's message stored under EXTRA_VALUE_MESSAGE.
     */
    @Override protected void postSuccess() {
        Bundle result = new Bundle();
        result.putString(EXTRA_VALUE_MESSAGE, response.getMessage());
        postResult(0, result);
    }
}
