/*
 * Asks the server to configure a preset on a camera linked to an alarm, passing a numeric command
 * id. The call counts as successful if it returns without throwing, because the response is never
 * examined. It has the same shape as the other camera commands here: extras come in through the
 * intent, a static lock belongs to this class alone, and a single request is made.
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

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class CameraCareConfigurePresetCommand extends HttpCommand {

	private static final String METHOD = "cameraconfigurepreset";
	/**
	 * These key strings equal those of CameraCareCommand and CameraCareGotoPresetCommand, because
	 * all three append the same suffixes to the same package name.
	 */
	private static final String EXTRA_VALUE_ALARM_ID = CameraCareConfigurePresetCommand.class
			.getPackage().getName()
			+ "extras.ALARM_ID";
	private static final String EXTRA_VALUE_CAMERA_ID = CameraCareConfigurePresetCommand.class
			.getPackage().getName()
			+ "extras.CAMERA_ID";
	private static final String EXTRA_VALUE_COMMAND_ID = CameraCareConfigurePresetCommand.class
			.getPackage().getName()
			+ "extras.COMMAND_ID";

	private static final Object LOCK = new Object();

	private final String alarmId;
	private final Long cameraId;
	private final Integer commandId;

	public CameraCareConfigurePresetCommand(Context context, Intent intent) {
		super(context, intent);
		alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
		// A camera id missing from the intent defaults to 0 here rather than failing.
		cameraId = intent.getLongExtra(EXTRA_VALUE_CAMERA_ID, 0);
		commandId = intent.getIntExtra(EXTRA_VALUE_COMMAND_ID, 0);
	}

	/**
	 * A null cameraId or commandId fails while being unboxed for putLong or putInt, before any
	 * bundle is returned.
	 */
	public static Bundle prepareParameters(String alarmId, Long cameraId,
			Integer commandId) {
		Bundle params = Command.prepareParameters();
		params.putString(EXTRA_VALUE_ALARM_ID, alarmId);
		params.putLong(EXTRA_VALUE_CAMERA_ID, cameraId);
		params.putInt(EXTRA_VALUE_COMMAND_ID, commandId);
		return params;
	}

	@Override
	protected void doAndHandleHttpRequest() throws Exception {
		// This lock belongs only to this class, so preset configuration can run alongside plain
		// camera commands and go-to-preset requests.
		synchronized (LOCK) {
			String authToken = ObrazoCore.getInstance()
					.getUserSettings().getAuthToken();
			if (TextUtils.isEmpty(authToken)) {
				throw new EmptyAuthTokenException();
			}

			ObrazoApiService server = ObrazoApiClient
					.getRestApiClient(getContext());

			try {
				server.sendCameraConfigurePreset(METHOD, authToken, alarmId,
						cameraId, commandId, BusinessLogicRules
								.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// Network errors surface as RetrofitError. Anything else thrown by the call is
				// printed and reported as ParseErrorOfResponseException.
				throw e;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
		}

	}

}
