/*
 * Asks the server to transfer an alarm, sending the alarm id together with an option and free-text
 * info taken from intent extras. prepareParameters builds those extras, and a second overload adds
 * nested-command extras. doAndHandleHttpRequest checks for a stored auth token and calls the
 * transferalarm API method with the API locale. It treats any result other than "ok" (ignoring
 * case) as a parse error and uses nothing else from the response.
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

public class TransferAlarmCommand extends HttpCommand {

    private static final String OK = "ok";

    private static final String METHOD = "transferalarm";

    /**
     * Same value as TakeCallCommand.EXTRA_VALUE_ALARM_ID, since both append "ALARM_ID" to the same
     * package name with no separator.
     */
    public static final String EXTRA_VALUE_ALARM_ID = TransferAlarmCommand.class.getPackage().getName() + "ALARM_ID";

    public static final String EXTRA_VALUE_INFO = TransferAlarmCommand.class.getPackage().getName() + "INFO";

    public static final String EXTRA_VALUE_OPTION = TransferAlarmCommand.class.getPackage().getName() + "OPTION";
    /**
     * Static, so all TransferAlarmCommand requests in the process run one after another; the lock
     * is separate from TakeCallCommand's.
     */
    private static final Object LOCK = new Object();

    private final String alarmId;
    private final String info;
    private final String option;

    public TransferAlarmCommand(Context context, Intent intent) {
        super(context, intent);
        alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
        info = intent.getStringExtra(EXTRA_VALUE_INFO);
        option = intent.getStringExtra(EXTRA_VALUE_OPTION);
    }

    /**
     * Arguments come in the order alarmId, option, info, which is the order transferAlarm receives
     * them; the puts run in a different order, which has no effect because each value has its own
     * key.
     */
    public static Bundle prepareParameters(String alarmId, String option, String info) {
        Bundle bundle = Command.prepareParameters();
        bundle.putString(EXTRA_VALUE_ALARM_ID, alarmId);
        bundle.putString(EXTRA_VALUE_INFO, info);
        bundle.putString(EXTRA_VALUE_OPTION, option);
        return bundle;
    }

    /**
     * Unlike the TakeCallCommand overload, this one sets no cancel-same-request flag.
     */
    public static Bundle prepareParameters(String alarmId, String option, String info, String nestedCommandClass, Bundle nestedCommandExtras) {
        Bundle bundle = prepareParameters(alarmId, option, info);
        bundle.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        bundle.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return bundle;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }
            ObrazoApiService apiService = ObrazoApiClient.getRestApiClient(getContext());

            OperatorInformation response;
            try {
                response =
                        apiService.transferAlarm(METHOD, authToken, alarmId, option, info, BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // A null result or any value other than "ok" without regard to case, such as "error",
            // fails the command even though the call itself returned.
            if (response.getResult() == null || !response.getResult().equalsIgnoreCase(OK)) {
                throw new ParseErrorOfResponseException();
            }
        }
    }
}
