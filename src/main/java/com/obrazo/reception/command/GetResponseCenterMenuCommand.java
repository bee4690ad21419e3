/*
 * Fetches the response-center menu and stores its items in the repository. An empty token is
 * rejected before the call. The call and the save run under a class-private lock, and errors other
 * than RetrofitError are reported as ParseErrorOfResponseException. prepareParameters chains a
 * nested command onto the base parameters.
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
import com.obrazo.reception.model.response.ResponseCenterMenu;

import retrofit.RetrofitError;

public final class GetResponseCenterMenuCommand extends HttpCommand {

	private static final String METHOD = "responsecentermenu";

	private static final Object LOCK = new Object();

	public GetResponseCenterMenuCommand(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * Adds the nested command's class name and extras under the command-executor keys to the base
	 * parameter bundle.
	 */
	public static Bundle prepareParameters(String nestedCommandClassName, Bundle nestedCommandExtras) {
		Bundle parameters = prepareParameters();
		parameters.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClassName);
		parameters.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
		return parameters;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {
		// Holding the lock over both the call and the save keeps concurrent menu fetches from
		// interleaving their saves.
		synchronized (LOCK) {

			String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();
	
			// check if token is empty
			if (TextUtils.isEmpty(token)) {
				throw new EmptyAuthTokenException();
			}
	
			// execute http
			ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
			ResponseCenterMenu menu;
			try {
				menu = restApiClient.getResponseCenterMenu(METHOD,
						token,
						BusinessLogicRules.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// Transport failures are rethrown as they are; all other failures are printed and
				// mapped to a parse error.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
	
			// Only the menu's items are stored, and only after a successful call.
			repository.saveResponseCenterMenu(menu.getItems());
		}	
	}
}
