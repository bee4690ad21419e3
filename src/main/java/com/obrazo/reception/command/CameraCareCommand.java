/*
 * Sends one camera command, chosen by a numeric command id, for a camera tied to an alarm. The
 * call counts as done as soon as it returns without throwing, because the reply is never read.
 * Parameters go through intent extras that prepareParameters writes and the constructor reads.
 * Requests of this class run one at a time under its own static lock.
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

public class CameraCareCommand extends HttpCommand {

	private static final String METHOD = "cameracommand";
	/**
	 * Each key is the package name followed directly by a suffix such as "extras.ALARM_ID", with
	 * no dot between them. The two preset commands build identical strings.
	 */
	private static final String EXTRA_VALUE_ALARM_ID = CameraCareCommand.class
			.getPackage().getName()
			+ "extras.ALARM_ID";
	private static final String EXTRA_VALUE_CAMERA_ID = CameraCareCommand.class
			.getPackage().getName()
			+ "extras.CAMERA_ID";
	private static final String EXTRA_VALUE_COMMAND_ID = CameraCareCommand.class
			.getPackage().getName()
			+ "extras.COMMAND_ID";

	private static final Object LOCK = new Object();

	private final String alarmId;
	private final Long cameraId;
	private final Integer commandId;

	public CameraCareCommand(Context context, Intent intent) {
		super(context, intent);
		alarmId = intent.getStringExtra(EXTRA_VALUE_ALARM_ID);
		// A missing camera id or command id reads as 0, and that 0 is sent to the server as the
		// id.
		cameraId = intent.getLongExtra(EXTRA_VALUE_CAMERA_ID, 0);
		commandId = intent.getIntExtra(EXTRA_VALUE_COMMAND_ID, 0);
	}

	/**
	 * cameraId and commandId are boxed but stored with putLong and putInt, so both must be
	 * non-null or unboxing throws NullPointerException.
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
			if (TextUtils.isEmpty(authToken)) {
				throw new EmptyAuthTokenException();
			}

			ObrazoApiService server = ObrazoApiClient
					.getRestApiClient(getContext());

			try {
				server.sendCameraCommand(METHOD, authToken, alarmId, cameraId,
						commandId, BusinessLogicRules
								.getLocaleForApi(getContext()));
			} catch (RetrofitError e) {
				// A RetrofitError from the network layer is passed through unchanged. Any other
				// exception from the call is printed and turned into
				// ParseErrorOfResponseException.
				throw e;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseErrorOfResponseException();
			}
		}

	}

}
