/*
 * Marks one alarm as done on the server and, when the reply's result is "ok", stores the alarm
 * locally as AlarmDeactivated. The alarm id comes from an intent extra written by
 * prepareParameters, and the longer overload also attaches a follow-up command. The request runs
 * under GetAlarmsCommand.LOCK, which AcceptAlarmCommand and GetAlarmFormattedCommand also take, so
 * a clear never runs at the same time as either of them.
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
import com.obrazo.reception.model.response.OperatorInformation;
import com.obrazo.reception.storage.Repository;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class ClearAlarmCommand extends HttpCommand {

	private static final String METHOD = "clearalarm";

	public static final String EXTRA_VALUE_ALARM_ID = ClearAlarmCommand.class
			.getPackage().getName()
			+ "ALARM_ID";

	private static final String OK = "ok";
	private static final Object LOCK = new Object();
	
	private final String alarmId;
	/**
	 * Taken from the core singleton when the command is built.
	 */
	private Repository repository;

	public ClearAlarmCommand(Context context, Intent intent) {
		super(context, intent);
		alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
		repository = ObrazoCore.getInstance().getRepository();
	}

	public static Bundle prepareParameters(String alarmId) {
		Bundle params = Command.prepareParameters();
		params.putString(EXTRA_VALUE_ALARM_ID, alarmId);
		return params;
	}

	// Attaches a command to be run after this one succeeds
	public static Bundle prepareParameters(String alarmId,
			String nestedCommandClassName, Bundle nestedCommandExtras) {
		// This overload stores no cancel flag, unlike AcceptAlarmCommand's.
		Bundle params = prepareParameters(alarmId);
		params.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS",
				nestedCommandClassName);
		params.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS",
				nestedCommandExtras);
		return params;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {

		// This takes the shared alarm lock rather than a per-class one. As a result, the server
		// call and the local category change complete while neither AcceptAlarmCommand nor
		// GetAlarmFormattedCommand is running.
		synchronized (GetAlarmsCommand.LOCK) {

			String authToken = ObrazoCore.getInstance()
					.getUserSettings().getAuthToken();
			if (TextUtils.isEmpty(authToken)) {
				throw new EmptyAuthTokenException();
			}

			ObrazoApiService server = ObrazoApiClient
					.getRestApiClient(getContext());

			

			OperatorInformation markAsDone = null;
			try {
				// The reply is converted to OperatorInformation, and only its result field is
				// checked.
				markAsDone = server.markAsDone(METHOD, authToken, alarmId,
						BusinessLogicRules.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// Network failures keep their RetrofitError type. Any other exception is printed
				// and becomes ParseErrorOfResponseException.
				throw e;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
			// A null result is tested first, so it raises ParseErrorOfResponseException instead of
			// NullPointerException. The comparison ignores case, so "OK" also passes.
			if (markAsDone.getResult() == null
					|| !markAsDone.getResult().equalsIgnoreCase(OK)) {
				throw new ParseErrorOfResponseException();
			}
			// Only an "ok" reply deactivates the alarm locally.
			repository.updateAlarmCategory(alarmId, AlarmCategory.AlarmDeactivated);
		}
	}

}
