/*
 * Fetches the respondents of one group and saves them in the repository under that group's id. The
 * group id arrives through prepareParameters and the Intent extra EXTRA_VALUE_GROUP_ID. An empty
 * auth token throws before any request is sent. Only RetrofitError escapes unchanged; other
 * failures become parse errors.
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
import com.obrazo.reception.model.response.Respondents;

import retrofit.RetrofitError;

public class GetRespondentsCommand extends HttpCommand {

	/**
	 * The key is the package name with "GROUP_ID" appended directly, e.g.
	 * "com.obrazo.reception.commandGROUP_ID".
	 */
	public static final String EXTRA_VALUE_GROUP_ID = GetRespondentsCommand.class.getPackage().getName() + "GROUP_ID";
	private static final String METHOD = "getrespondents";
	private static final Object LOCK = new Object();

	private final String respondentGroupId;

	/**
	 * Starts from the base parameter bundle; a null group id is stored as null.
	 */
	public static Bundle prepareParameters(String respondentGroupId) {
		Bundle parameters = prepareParameters();
		parameters.putString(EXTRA_VALUE_GROUP_ID, respondentGroupId);
		return parameters;
	}

	public GetRespondentsCommand(Context context, Intent intent) {
		super(context, intent);
		// If the extra is missing, respondentGroupId is null and is sent to the server and used as
		// the storage key in that state.
		respondentGroupId = intent.getStringExtra(EXTRA_VALUE_GROUP_ID);
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {

		String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();

		// check if token is empty
		if (TextUtils.isEmpty(token)) {
			throw new EmptyAuthTokenException();
		}

		// execute http
		ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
		Respondents response;
		try {
			response = restApiClient.getRespondents(METHOD,
					token,
					respondentGroupId,
					BusinessLogicRules.getLocaleForApi(getContext()));
		} catch (RetrofitError e) {
			// Network and HTTP failures surface unchanged; every other exception is printed and
			// reported as a parse error.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParseErrorOfResponseException();
		}

		// Respondents are stored under the requested group id rather than under any id from the
		// response.
		repository.saveRespondents(respondentGroupId, response.getRespondents());
	}

}
