/*
 * Requests view data for one camera in the context of an alarm and returns it to the caller as a
 * Parcelable result. prepareParameters writes the alarm id and camera id into a Bundle, and the
 * constructor reads them back from the Intent using the same private keys. doAndHandleHttpRequest
 * fills the response field under a class lock, and postSuccess posts that field with result code
 * 0. The response field must therefore be set before postSuccess reads it.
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
import com.obrazo.reception.model.response.CameraCare;

import retrofit.RetrofitError;

public class GetCameraCareCommand extends HttpCommand {

	/**
	 * Public key callers use to read the CameraCare object from the result bundle.
	 */
	public static final String EXTRA_CAMERA_CARE = GetCameraCareCommand.class.getCanonicalName() + ".extras.CAMERA_CARE";
	private static final String METHOD = "viewcamera";
	private static final Object LOCK = new Object();
	/**
	 * These keys are built from the canonical class name plus a suffix, e.g.
	 * "com.obrazo.reception.command.GetCameraCareCommand.extras.CAMERA_ID".
	 */
	private static final String ALARM_SERVER_ID = GetCameraCareCommand.class.getCanonicalName() + ".extras.ALARM_SERVER_ID";
	private static final String CAMERA_ID = GetCameraCareCommand.class.getCanonicalName() + ".extras.CAMERA_ID";

	private final String alarmId;
	private final Long cameraId;

	/**
	 * Written by the request step and read by postSuccess; it stays null if the request throws.
	 */
	private CameraCare response;

	public GetCameraCareCommand(Context context, Intent intent) {
		super(context, intent);
		alarmId = intent.getStringExtra(ALARM_SERVER_ID);
		// If the camera extra is missing, cameraId defaults to 0 and that 0 is sent to the server
		// unchanged.
		cameraId = intent.getLongExtra(CAMERA_ID, 0);
	}
	
	/**
	 * Unlike the other commands, this starts from an empty Bundle rather than the base parameters.
	 * cameraCare must not be null, because its id is read here.
	 */
	public static Bundle prepareParameters(String alarmId, CameraCare cameraCare) {
		Bundle parameters = new Bundle();
		parameters.putString(ALARM_SERVER_ID, alarmId);
		parameters.putLong(CAMERA_ID, cameraCare.getId());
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
	        try {
	            response = restApiClient.getCamera(METHOD, token, alarmId, cameraId,
	                    BusinessLogicRules.getLocaleForApi(getContext()));
	        }
	        catch (RetrofitError e) {
	            throw e;
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            throw new ParseErrorOfResponseException();
	        }
	
	        // A call that returns without throwing but yields null is also treated as a parse
	        // error, so postSuccess never posts an empty camera.
	        if (response == null) {
	        	throw new ParseErrorOfResponseException();
			}
		}
	}

	@Override
	protected void postSuccess() {
		Bundle result = new Bundle();
		result.putParcelable(EXTRA_CAMERA_CARE, response);
		// Result code 0 carries the camera data under EXTRA_CAMERA_CARE.
		postResult(0, result);
	}
}
