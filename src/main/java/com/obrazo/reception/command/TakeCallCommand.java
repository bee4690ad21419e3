/*
 * Asks the server to take a call for one alarm and hands the DTMF commands it returns to the
 * Twilio controller. prepareParameters puts the alarm id into a Bundle, and one overload also adds
 * nested-command extras; the constructor reads the id back from the intent. doAndHandleHttpRequest
 * reads the stored auth token, calls the takecall API method with the alarm id and the API locale,
 * and accepts only a result of "ok" in any letter case.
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
import com.obrazo.reception.model.response.TakeCall;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class TakeCallCommand extends HttpCommand {

    private static final String OK = "ok";

    private static final String METHOD = "takecall";

    /**
     * The package name is joined with no separator, giving "com.obrazo.reception.commandALARM_ID";
     * TransferAlarmCommand builds the same string, so both commands use the same extra key.
     */
    public static final String EXTRA_VALUE_ALARM_ID = TakeCallCommand.class.getPackage().getName() + "ALARM_ID";
    /**
     * Static, so every TakeCallCommand in the process runs its request one at a time; other
     * command classes have their own lock and are not held back by this one.
     */
    private static final Object LOCK = new Object();

    private final String alarmId;

    public TakeCallCommand(Context context, Intent intent) {
        super(context, intent);
        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
    }

    public static Bundle prepareParameters(String alarmId) {
        Bundle bundle = Command.prepareParameters();
        bundle.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        return bundle;
    }

    /**
     * Also stores the nested command class, its extras and the cancel-same-request flag under keys
     * in the commandexecutorservice extra namespace.
     */
    public static Bundle prepareParameters(String alarmId, String nestedCommandClass, Bundle nestedCommandExtras, boolean cancelTheSameRequest) {
        Bundle bundle = prepareParameters(alarmId);
        bundle.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        bundle.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        bundle.putBoolean("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CANCEL_THE_SAME_REQUEST", cancelTheSameRequest);
        return bundle;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            // A null token and an empty token both fail here, before any request is built.
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }
            ObrazoApiService apiService = ObrazoApiClient.getRestApiClient(getContext());

            TakeCall response;
            try {
                response =
                        apiService.takeCall(
                                METHOD, authToken, alarmId, BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // A null result or anything other than "ok" counts as failure, so the DTMF commands
            // are then not applied; the comparison ignores case, so "OK" passes.
            if (response.getResult() == null || !response.getResult().equalsIgnoreCase(OK)) {
                throw new ParseErrorOfResponseException();
            }
            ObrazoCore.getInstance().getTwilioController().setDtmfCommands(response.getDtmfCommands());
        }
    }
}
