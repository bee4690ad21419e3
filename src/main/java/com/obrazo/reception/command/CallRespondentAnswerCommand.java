/*
 * Sends the operator's text reply for an alarm to the server. When the reply was marked positive
 * and the server answers "ok", it also moves the alarm locally into AlarmMyResponsibility. The
 * alarm id, the positive flag and the text travel as intent extras, written by prepareParameters
 * and read back in the constructor. Requests run under a lock private to this class, so two
 * replies never run at once, but a reply can overlap the commands that lock on
 * GetAlarmsCommand.LOCK.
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
import com.obrazo.reception.model.response.CallRespondentAnswer;
import com.obrazo.reception.storage.Repository;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class CallRespondentAnswerCommand extends HttpCommand{

	private static final String METHOD = "callrespondentanswer";
	private static final String OK = "ok";

	/**
	 * This produces the same string as AcceptAlarmCommand's public alarm id key, because both join
	 * this package name with "ALARM_ID".
	 */
	private static final String EXTRA_VALUE_ALARM_ID = CallRespondentAnswerCommand.class
			.getPackage().getName()
			+ "ALARM_ID";
	private static final String EXTRA_VALUE_REPLY_POSITIVE = CallRespondentAnswerCommand.class
			.getPackage().getName()
			+ "REPLY_POSITIVE";
	private static final String EXTRA_VALUE_REPLY_TEXT = CallRespondentAnswerCommand.class
			.getPackage().getName()
			+ "REPLY_TEXT";

	private static final Object LOCK = new Object();

	private final String alarmId;
	private final boolean replyPositive;
	private final String replyText;
	/**
	 * Taken from the core singleton at construction and used only after a positive reply that the
	 * server accepted.
	 */
	private Repository repository;

	public CallRespondentAnswerCommand(Context context, Intent intent) {
		super(context, intent);
		alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
		// A missing flag reads as false, which skips the local category update.
		replyPositive = intent.getBooleanExtra(EXTRA_VALUE_REPLY_POSITIVE, false);
		replyText = intent.getStringExtra(EXTRA_VALUE_REPLY_TEXT);
		repository = ObrazoCore.getInstance().getRepository();
		
	}

	public static Bundle prepareParameters(String alarmId, boolean replyPositive, String replyText) {
		Bundle params = Command.prepareParameters();
		params.putString(EXTRA_VALUE_ALARM_ID, alarmId);
		params.putBoolean(EXTRA_VALUE_REPLY_POSITIVE, replyPositive);
		params.putString(EXTRA_VALUE_REPLY_TEXT, replyText);
		return params;
	}

	// Attaches a command to be run after this one succeeds
	public static Bundle prepareParameters(String alarmId, boolean replyPositive, String replyText,
			String nestedCommandClassName, Bundle nestedCommandExtras) {
		// Unlike the matching AcceptAlarmCommand overload, this one stores no cancel flag.
		Bundle params = prepareParameters(alarmId, replyPositive, replyText);
		params.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS",
				nestedCommandClassName);
		params.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS",
				nestedCommandExtras);
		return params;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {
		synchronized (LOCK) {
			String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
			if (TextUtils.isEmpty(authToken)) {
				throw new EmptyAuthTokenException();
			}
			ObrazoApiService server = ObrazoApiClient
					.getRestApiClient(getContext());
			CallRespondentAnswer response = null;
			try {
				// replyPositive is not part of the request. The server receives only the id, the
				// text and the locale, so the flag matters only for the local update.
				response = server.sendReply(METHOD, authToken, alarmId, replyText, BusinessLogicRules.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// Network failures are rethrown untouched. Any other exception is printed and
				// becomes ParseErrorOfResponseException.
				throw e;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
			if (response.getResult() == null
					|| !response.getResult().equalsIgnoreCase(OK)) {
				throw new ParseErrorOfResponseException();
			} else {
				// A negative reply that the server accepts leaves the stored category alone. For
				// example, replyPositive false with result "ok" returns without touching the
				// repository.
				if (replyPositive) {
					repository.updateAlarmCategory(alarmId, AlarmCategory.AlarmMyResponsibility);	
				}
			}
		}
	}

}
