/*
 * Posts a free-text note for an alarm to the server and checks that the result is "ok"; nothing is
 * changed locally. Unlike most of the commands here, it takes no lock, so notes can be sent while
 * other commands run. It logs conversion failures through LOG.trace instead of printing the stack
 * trace.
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

import retrofit.RetrofitError;

public class CreateUserNoteCommand extends HttpCommand {
	private static final String METHOD = "createusernote";
	private static final String OK = "ok";
	/**
	 * These keys are the full class name followed by ".extra.ALARM_ID" or ".extra.NOTE", so they
	 * never equal the package-based keys of the other commands.
	 */
	private static final String EXTRA_PARAM_ALARM_ID = CreateUserNoteCommand.class.getName() + ".extra.ALARM_ID";
	private static final String EXTRA_PARAM_NOTE = CreateUserNoteCommand.class.getName() + ".extra.NOTE";
	
	private String alarmId;
	private String note;


	public CreateUserNoteCommand(Context context, Intent intent) {
		super(context, intent);
		this.alarmId = intent.getStringExtra(EXTRA_PARAM_ALARM_ID);
		this.note = intent.getStringExtra(EXTRA_PARAM_NOTE);
	}
	
	public static Bundle prepareParameters(String alarmId, String note) {
		// No no-argument overload is declared in this class, so this call resolves to the
		// inherited one, which supplies the base bundle.
		Bundle params = CreateUserNoteCommand.prepareParameters();
		params.putString(EXTRA_PARAM_ALARM_ID, alarmId);
		params.putString(EXTRA_PARAM_NOTE, note);
		return params;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {
		
		String authToken = ObrazoCore.getInstance()
				.getUserSettings().getAuthToken();
		if (TextUtils.isEmpty(authToken)) {
			throw new EmptyAuthTokenException();
		}
		ObrazoApiService apiService = ObrazoApiClient
				.getRestApiClient(getContext());
		
		OperatorInformation response = null;
		
		try {
			// The alarm id and the note are null if their extras were missing, and they are sent
			// exactly as read.
			response = apiService.createUserNote(METHOD, authToken, alarmId, note, 
					BusinessLogicRules.getLocaleForApi(getContext()));
		} catch (RetrofitError e) {
			// RetrofitError passes through unchanged. Other exceptions are logged at trace level
			// and reported as ParseErrorOfResponseException.
			throw e;
		} catch (Exception e) {
			LOG.trace("exception in create user note command, ex:", e);
			throw new ParseErrorOfResponseException();
		}
		// The null check comes before equalsIgnoreCase, so a missing result throws
		// ParseErrorOfResponseException. So does any text other than "ok" in any letter case.
		if (response.getResult() == null
				|| !response.getResult().equalsIgnoreCase(OK)) {
			throw new ParseErrorOfResponseException();
		}
	}

}
