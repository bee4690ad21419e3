/*
 * Tells the server to move a camera linked to an alarm to a preset chosen by the command id. Like
 * the other camera commands, the constructor reads three extras set by prepareParameters. The
 * request runs under a static lock owned by this class. Success means only that no exception
 * escaped the call.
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

public class CameraCareGotoPresetCommand extends HttpCommand {

	private static final String METHOD = "cameragotopreset";
	/**
	 * These keys match the other two camera commands' keys character for character, since the
	 * package name and the suffixes are the same.
	 */
	private static final String EXTRA_VALUE_ALARM_ID = CameraCareGotoPresetCommand.class
			.getPackage().getName()
			+ "extras.ALARM_ID";
	private static final String EXTRA_VALUE_CAMERA_ID = CameraCareGotoPresetCommand.class
			.getPackage().getName()
			+ "extras.CAMERA_ID";
	private static final String EXTRA_VALUE_COMMAND_ID = CameraCareGotoPresetCommand.class
			.getPackage().getName()
			+ "extras.COMMAND_ID";

	private static final Object LOCK = new Object();

	private final String alarmId;
	private final Long cameraId;
	private final Integer commandId;

	public CameraCareGotoPresetCommand(Context context, Intent intent) {
		super(context, intent);
		alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
		cameraId = intent.getLongExtra(EXTRA_VALUE_CAMERA_ID, 0);
		// A missing command id becomes 0 and is sent as is.
		commandId = intent.getIntExtra(EXTRA_VALUE_COMMAND_ID, 0);
	}

	/**
	 * Both boxed ids must be non-null, because putLong and putInt unbox them.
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
		synchronized (LOCK) {
			String authToken = ObrazoCore.getInstance()
					.getUserSettings().getAuthToken();
			// A null or empty token stops the command before any client is built.
			if (TextUtils.isEmpty(authToken)) {
				throw new EmptyAuthTokenException();
			}

			ObrazoApiService server = ObrazoApiClient
					.getRestApiClient(getContext());

			try {
				server.sendCameraGotoPreset(METHOD, authToken, alarmId,
						cameraId, commandId, BusinessLogicRules
								.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// RetrofitError is rethrown as is. Every other exception is printed and replaced
				// by ParseErrorOfResponseException.
				throw e;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
		}

	}

}
