/*
 * Fetches the formatted details of one alarm and saves them through the repository while holding
 * GetAlarmsCommand.LOCK. Because of that lock, the fetch and the save never interleave with
 * AcceptAlarmCommand or ClearAlarmCommand. The auth token is read before the lock is taken but
 * only checked once the lock is held.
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
import com.obrazo.reception.model.response.Alarm;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class GetAlarmFormattedCommand extends HttpCommand {

	private static final String METHOD = "alarmformated";

	/**
	 * This is the same key string as the alarm id keys of AcceptAlarmCommand and
	 * ClearAlarmCommand: the package name followed directly by "ALARM_ID".
	 */
	public static final String EXTRA_VALUE_ALARM_ID = GetAlarmFormattedCommand.class
			.getPackage().getName()
			+ "ALARM_ID";

	private final String alarmId;

	public GetAlarmFormattedCommand(Context context, Intent intent) {
		super(context, intent);
		alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
	}

	public static Bundle prepareParameters(String alarmId) {
		Bundle params = Command.prepareParameters();
		params.putString(EXTRA_VALUE_ALARM_ID, alarmId);
		return params;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {

		String authToken = ObrazoCore.getInstance()
				.getUserSettings().getAuthToken();

		synchronized (GetAlarmsCommand.LOCK) {

			if (TextUtils.isEmpty(authToken)) {
				throw new EmptyAuthTokenException();
			}

			ObrazoApiService server = ObrazoApiClient
					.getRestApiClient(getContext());

			Alarm alarmFormatted = null;
			try {
				alarmFormatted = server.getAlarmFormatted(METHOD, authToken,
						this.alarmId, BusinessLogicRules
								.getLocaleForApi(getContext()));

			} catch (RetrofitError e) {
				// Network failures stay RetrofitError. Other exceptions are printed and become
				// ParseErrorOfResponseException.
				throw e;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
			// Unlike the other alarm commands, no result field is checked here; whatever the call
			// returned is handed straight to saveAlarmDetails.
			repository.saveAlarmDetails(alarmFormatted);
		}
	}
}
