/*
 * Fetches one respondent, or the current user when no respondent id is given, and saves it to the
 * repository. For the current user it also mirrors the busy flag into the stored user status. Two
 * prepareParameters overloads exist: one carries a respondent id, the other chains a nested
 * command. Both start from the base parameters.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.Respondent;
import com.obrazo.reception.storage.UserSettings;

import retrofit.RetrofitError;

public class GetRespondentCommand extends HttpCommand {

	private static final String METHOD = "getrespondent";

	/**
	 * The key is built from the class name with no separator, e.g.
	 * "com.obrazo.reception.command.GetRespondentCommandRESPONDENT_ID".
	 */
	private static final String EXTRA_PARAM_RESPONDENT_ID = GetRespondentCommand.class.getName() + "RESPONDENT_ID";

	public static Bundle prepareParameters(String respondentId) {
		Bundle parameters = prepareParameters();
		parameters.putString(EXTRA_PARAM_RESPONDENT_ID, respondentId);
		return parameters;
	}

	private UserSettings userSettings;
	private final String respondentId;

	public GetRespondentCommand(Context context, Intent intent) {
		super(context, intent);
		// If the extra is absent, respondentId is null, which the request step treats as the
		// current user.
		respondentId = intent.getStringExtra(EXTRA_PARAM_RESPONDENT_ID);
		userSettings = ObrazoCore.getInstance().getUserSettings();
	}

	private static final Object LOCK = new Object();

	public static Bundle prepareParameters(String nestedCommandClassName, Bundle nestedCommandExtras) {
		Bundle parameters = prepareParameters();
		parameters.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClassName);
		parameters.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
		return parameters;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {
		synchronized (LOCK) {
			
			String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();
	
			// check if token is empty
			if (TextUtils.isEmpty(token)) {
				throw new EmptyAuthTokenException();
			}
	
			// execute http
			ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
			Respondent response;
			try {
				// A null respondentId is passed to the API as is.
				response = restApiClient.getRespondent(METHOD,
						token,
                        respondentId,
						BusinessLogicRules.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
	
			// The respondent is saved whether or not it is the current user.
			repository.saveRespondent(response);

			// no respondent id means the current user: sync the stored status
			if(respondentId == null){
				Resources resources = getContext().getResources();
	
				// The userstatus string array must contain at least two entries, because index 1
				// is read when the user is busy.
				String[] userstatuses = resources.getStringArray(R.array.userstatus);
				int userstatus;
				// Example: isBusy() true stores userstatuses[1] with index 1; false stores
				// userstatuses[0] with index 0.
				if(response.isBusy()) {
					userstatus = 1;// Занят
					userSettings.saveUserStatusAndIndex(userstatuses[userstatus], userstatus);
				}else{
					// все остальное - свободен
					userstatus = 0;// Свободен
					userSettings.saveUserStatusAndIndex(userstatuses[userstatus], userstatus);
				}
			}

		}	
	}
}
