/*
 * Fetches the resource list for the signed-in user and stores it in the repository. It follows the
 * shared pattern: an empty token is rejected, the call and save run under a private lock, and
 * errors other than RetrofitError become ParseErrorOfResponseException. prepareParameters chains a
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
import com.obrazo.reception.model.response.Resources;

import retrofit.RetrofitError;

public final class GetResourcesCommand extends HttpCommand {

	private static final String METHOD = "resources";

	private static final Object LOCK = new Object();

	public GetResourcesCommand(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * Adds the nested command's class name and extras to the base parameter bundle under the
	 * command-executor keys.
	 */
	public static Bundle prepareParameters(String nestedCommandClassName, Bundle nestedCommandExtras) {
		Bundle parameters = prepareParameters();
		parameters.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClassName);
		parameters.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
		return parameters;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {
		// Only instances of this class contend for the lock.
		synchronized (LOCK) {

			String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();
	
			// check if token is empty
			if (TextUtils.isEmpty(token)) {
				throw new EmptyAuthTokenException();
			}
	
			// execute http
			ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
			Resources response;
			try {
				response = restApiClient.getResources(METHOD,
						token,
						BusinessLogicRules.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// Network and HTTP errors surface unchanged; everything else is printed and
				// reported as a parse error.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
			// Resources are saved only after a successful call.
			repository.saveResources(response.getResources());
		}	
	}
}
