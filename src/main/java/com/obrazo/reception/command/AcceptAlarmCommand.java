/*
 * Asks the server to accept one alarm and, when the reply's result is "ok", stores that alarm
 * locally in the AlarmMyResponsibility category. Callers build the intent extras with
 * prepareParameters, and the constructor reads the alarm id back out of them.
 * doAndHandleHttpRequest then runs the whole exchange while holding GetAlarmsCommand.LOCK.
 * ClearAlarmCommand and GetAlarmFormattedCommand take that same lock, so within one process none
 * of the three runs at the same time as another.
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
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.response.AcceptAlarm;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class AcceptAlarmCommand extends HttpCommand {

	private static final String METHOD = "acceptalarm";

	/**
	 * The key is the package name followed directly by "ALARM_ID", with no dot between them.
	 * ClearAlarmCommand, GetAlarmFormattedCommand and CallRespondentAnswerCommand build the
	 * identical string, so their alarm id extras share one key.
	 */
	public static final String EXTRA_VALUE_ALARM_ID = AcceptAlarmCommand.class
			.getPackage().getName()
			+ "ALARM_ID";

	private static final String OK = "ok";

	private final String alarmId;

	public AcceptAlarmCommand(Context context, Intent intent) {
		super(context, intent);
		// Null when the extra is absent, and that null is passed to the server call as it is.
		alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
	}

	public static Bundle prepareParameters(String alarmId) {
		Bundle params = Command.prepareParameters();
		params.putString(EXTRA_VALUE_ALARM_ID, alarmId);
		return params;
	}

	// Attaches a command to be run after this one succeeds
	public static Bundle prepareParameters(String alarmId,
			String nestedCommandClassName, Bundle nestedCommandExtras,
			boolean cancelTheSameReq) {
		Bundle params = prepareParameters(alarmId);
		params.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS",
				nestedCommandClassName);
		params.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS",
				nestedCommandExtras);
		// Only this overload stores the cancel flag; the one-argument overload leaves it unset.
		params.putBoolean("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CANCEL_THE_SAME_REQUEST",
				cancelTheSameReq);
		return params;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {
		synchronized (GetAlarmsCommand.LOCK) {
			String authToken = ObrazoCore.getInstance()
					.getUserSettings().getAuthToken();
			// Checked before any client is built: a null or empty token ends the command with
			// EmptyAuthTokenException.
			if (TextUtils.isEmpty(authToken)) {
				throw new EmptyAuthTokenException();
			}

			ObrazoApiService server = ObrazoApiClient
					.getRestApiClient(getContext());

			AcceptAlarm acceptAlarm = null;
			try {
				acceptAlarm = server.acceptAlarm(METHOD, authToken,
						alarmId, BusinessLogicRules
								.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// Transport and HTTP failures keep their RetrofitError type. Any other exception
				// from the call, such as a body that cannot be converted, is printed and reported
				// as ParseErrorOfResponseException.
				throw e;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
			// The match ignores case, so "OK" or "Ok" pass. A null result or any other text, for
			// example "error", throws, and the local category stays as it was.
			if (acceptAlarm.getResult() == null
					|| !acceptAlarm.getResult().equalsIgnoreCase(OK)) {
				throw new ParseErrorOfResponseException();
			}
			repository.updateAlarmCategory(alarmId, AlarmCategory.AlarmMyResponsibility);
		}

	}

}
