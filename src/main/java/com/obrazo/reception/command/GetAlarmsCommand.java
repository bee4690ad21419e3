/*
 * Fetches the alarm list from the server using the stored auth token, saves it to the repository,
 * rebuilds alarm notifications and records the server's last-push time in user settings. The whole
 * request and save sequence runs inside the class-wide LOCK. Two alarm fetches therefore never
 * interleave their saving and notification steps.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.CommandCanceledException;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.Alarms;
import com.obrazo.reception.notification.AlarmNotificationService;
import com.obrazo.reception.storage.UserSettings;

import retrofit.RetrofitError;

public class GetAlarmsCommand extends HttpCommand {
	
	private static final String METHOD = "alarms";	

	/**
	 * Cached once in the constructor and used only to store the last-push date; the token itself
	 * is read fresh from the core on every request.
	 */
	private UserSettings userSettings;
	

	public GetAlarmsCommand(Context context, Intent intent) {
		super(context, intent);
		userSettings = ObrazoCore.getInstance().getUserSettings();
	}

	/**
	 * Public and static, so all instances share one monitor, and any code that holds it blocks
	 * alarm fetches until it releases it.
	 */
	public static final Object LOCK = new Object(); 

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
	        Alarms response;
	        // A RetrofitError (network or HTTP failure) is rethrown unchanged, so the caller still
	        // sees the transport error. Any other exception from the call, such as a
	        // response-conversion failure, is turned into ParseErrorOfResponseException.
	        try {
	            response = restApiClient.getAlarms(METHOD,
	                    token, 
	                    BusinessLogicRules.getLocaleForApi(getContext()),
	                    false);
	        }
	        catch (RetrofitError e) {
	            throw e;
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            throw new ParseErrorOfResponseException();
	        }
	        // Cancellation is checked only after the network call returns, so a cancelled command
	        // still waits for the response but then saves nothing.
	        if (isCancelled()) {
	            throw new CommandCanceledException();
	        }
	        
	        repository.saveAlarms(response.getAlarms());
	        // Notifications are rebuilt after the save so they reflect the alarm list just stored.
	        AlarmNotificationService.updateAlarmNotifications(getContext());

	        // A null last-push value leaves the previously stored date untouched.
	        if(response.getLastPush() != null){
	        	userSettings.saveAlarmsLastUpdatedDate(response.getLastPush());
	        }
		}
	}
}
