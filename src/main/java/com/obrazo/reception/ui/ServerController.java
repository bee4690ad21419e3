package com.obrazo.reception.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obrazo.reception.command.HttpCommand;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.Error;
import com.obrazo.reception.ui.dialog.ErrorDialogFragment;
import com.obrazo.reception.ui.fragment.ProgressDialogFragment;

import commandexecutorservice.ServiceHelper;

import java.util.IdentityHashMap;
import java.util.Locale;

/**
 * Runs one request at a time for a screen: it keeps the request's id (also across recreation,
 * under a key with the controller's postfix), shows progress while the request runs, passes the
 * service's results to the screen's listener while the screen is resumed, and turns an error
 * result into an error dialog.
 */
public class ServerController implements ErrorDialogFragment.OnErrorDialogListener,
		ProgressDialogFragment.OnCancelDialogListener {

	/**
	 * Runs a request and returns its id.
	 */
	public interface RequestRunnable {
		long onRequest();
	}

	/**
	 * Shows progress in the screen's own views instead of the progress dialog.
	 */
	public static class ProgressCallback {
		public void showProgress() {
		}

		public void hideProgress() {
		}
	}

	public static final long NO_REQUEST = -1;

	private static final String KEY_REQUEST_ID = ServerController.class.getName() + ".REQUEST_ID";

	/**
	 * Several controllers of one screen share its listener; it is registered with the service
	 * helper once, while at least one of them is resumed, so each result reaches it once.
	 */
	private static final IdentityHashMap<ServiceHelper.OnServiceResultListener, Integer> registrations =
			new IdentityHashMap<>();

	private final ObrazoLogger LOG = ObrazoLogger.getLogger(ServerController.class);
	private final FragmentActivity activity;
	private final ServiceHelper serviceHelper;
	private final FragmentManager fragmentManager;
	private final int dialogTheme;
	private final ServiceHelper.OnServiceResultListener listener;
	private ProgressCallback progressCallback;
	private String requestIdKey = KEY_REQUEST_ID;
	private long requestId = NO_REQUEST;
	@ColorRes
	private int progressColorRes;

	/**
	 * @param dialogTheme theme of the error dialogs, 0 for the default
	 */
	public ServerController(FragmentActivity activity, ServiceHelper serviceHelper, FragmentManager fragmentManager,
			int dialogTheme, ServiceHelper.OnServiceResultListener listener) {
		this(activity, serviceHelper, fragmentManager, dialogTheme, listener, null);
	}

	public ServerController(FragmentActivity activity, ServiceHelper serviceHelper, FragmentManager fragmentManager,
			int dialogTheme, ServiceHelper.OnServiceResultListener listener, ProgressCallback progressCallback) {
		this.activity = activity;
		this.serviceHelper = serviceHelper;
		this.fragmentManager = fragmentManager;
		this.dialogTheme = dialogTheme;
		this.listener = listener;
		this.progressCallback = progressCallback;
	}

	// ---------------------------------------------------------------- lifecycle

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			requestId = savedInstanceState.getLong(requestIdKey, NO_REQUEST);
		}
	}

	public void onResume() {
		synchronized (registrations) {
			Integer count = registrations.get(listener);
			if (count == null) {
				serviceHelper.addListener(listener);
				count = 0;
			}
			registrations.put(listener, count + 1);
		}
		Fragment errorDialog = fragmentManager.findFragmentByTag(getErrorDialogTag());
		if (errorDialog instanceof ErrorDialogFragment) {
			((ErrorDialogFragment) errorDialog).setErrorDialogListener(this);
		}
		Fragment progressDialog = fragmentManager.findFragmentByTag(getProgressTag());
		if (progressDialog instanceof ProgressDialogFragment) {
			((ProgressDialogFragment) progressDialog).setOnCancelListener(this);
		}
		if (isRequestExecuting()) {
			if (!serviceHelper.isPending(requestId)) {
				// The result came while the screen was away, so nothing will end this request.
				LOG.trace("onResume, request " + requestId + " is no longer pending");
				endRequest();
			} else {
				showProgress();
			}
		} else if (progressDialog != null) {
			hideProgress();
		}
	}

	public void onPause() {
		synchronized (registrations) {
			Integer count = registrations.get(listener);
			if (count != null) {
				if (count <= 1) {
					registrations.remove(listener);
					serviceHelper.removeListener(listener);
				} else {
					registrations.put(listener, count - 1);
				}
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(requestIdKey, requestId);
	}

	/**
	 * Gives this controller its own key for the saved request id, e.g. postfix 1 for a screen's
	 * second controller.
	 */
	public void setRequestIdKeyWithPostfix(int postfix) {
		requestIdKey = KEY_REQUEST_ID + postfix;
	}

	// ---------------------------------------------------------------- requests

	public void startRequest(RequestRunnable requestRunnable) {
		requestId = requestRunnable.onRequest();
		LOG.trace("startRequest, requestId:" + requestId);
		showProgress();
	}

	public void endRequest() {
		LOG.trace("endRequest, requestId:" + requestId);
		requestId = NO_REQUEST;
		hideProgress();
	}

	public void cancelRequest() {
		LOG.trace("cancelRequest, requestId:" + requestId);
		if (requestId != NO_REQUEST) {
			serviceHelper.cancelRequest(requestId);
		}
		endRequest();
	}

	public long getRequestId() {
		return requestId;
	}

	/**
	 * Follows a chained request: the controller now waits for the request with this id.
	 */
	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public boolean isRequestExecuting() {
		return requestId != NO_REQUEST;
	}

	public ServiceHelper getServiceHelper() {
		return serviceHelper;
	}

	// ---------------------------------------------------------------- progress

	public void setProgressColorRes(@ColorRes int progressColorRes) {
		this.progressColorRes = progressColorRes;
	}

	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
		if (progressCallback != null && isRequestExecuting()) {
			progressCallback.showProgress();
		}
	}

	public void showProgress() {
		if (progressCallback != null) {
			progressCallback.showProgress();
			return;
		}
		if (fragmentManager.findFragmentByTag(getProgressTag()) == null && !fragmentManager.isDestroyed()) {
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getProgressTag(), true,
					progressColorRes, true);
			dialog.setOnCancelListener(this);
			fragmentManager.beginTransaction().add(dialog, getProgressTag()).commitAllowingStateLoss();
		}
	}

	public void hideProgress() {
		if (progressCallback != null) {
			progressCallback.hideProgress();
			return;
		}
		Fragment dialog = fragmentManager.findFragmentByTag(getProgressTag());
		if (dialog instanceof ProgressDialogFragment) {
			((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog, String tag) {
		cancelRequest();
	}

	// ---------------------------------------------------------------- errors

	/**
	 * Shows the error of a failed request. The bundle says what failed: an HTTP error (message with
	 * the status code, or the server's own text), the network (also when there is no bundle), a
	 * response that could not be read, or results that could not be stored.
	 */
	public void handleServerError(Bundle data, String errorCodeMessage, String networkMessage,
			String parseMessage, String storageMessage) {
		String message = networkMessage;
		Error error = null;
		if (data != null && data.containsKey(HttpCommand.TYPE_ERROR)) {
			data.setClassLoader(Error.class.getClassLoader());
			HttpCommand.TypeError typeError = (HttpCommand.TypeError) data.getSerializable(HttpCommand.TYPE_ERROR);
			error = data.getParcelable(HttpCommand.ERROR);
			switch (typeError) {
			case ErrorHttp:
				if (error != null && !TextUtils.isEmpty(error.getText())) {
					message = error.getText();
				} else {
					message = String.format(Locale.getDefault(), errorCodeMessage,
							data.getInt(HttpCommand.STATUS_ERROR_CODE));
				}
				break;
			case ErrorParseServerResponse:
				message = parseMessage;
				break;
			case ErrorSaveInStorageResults:
				if (!TextUtils.isEmpty(storageMessage)) {
					message = storageMessage;
				}
				break;
			default:
				break;
			}
		}
		LOG.trace("handleServerError, message:" + message);
		showErrorAlert(message, getErrorDialogTag(), error, true);
	}

	/**
	 * @param cancelable whether Back closes the alert
	 */
	public void showErrorAlert(String message, String tag, boolean cancelable) {
		showErrorAlert(message, tag, null, cancelable);
	}

	private void showErrorAlert(String message, String tag, Error error, boolean cancelable) {
		if (fragmentManager.isDestroyed()) {
			return;
		}
		ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(tag, null, message, error, cancelable, dialogTheme);
		dialog.setErrorDialogListener(this);
		fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
	}

	/**
	 * Called when an error alert of this controller goes away. Screens override it to react to a
	 * particular error.
	 */
	@Override
	public void onErrorDialogDismiss(String tag, Error error) {
	}

	// ---------------------------------------------------------------- tags

	private String getProgressTag() {
		return requestIdKey + ".PROGRESS." + listener.getClass().getName();
	}

	private String getErrorDialogTag() {
		return requestIdKey + ".ERROR." + listener.getClass().getName();
	}
}
