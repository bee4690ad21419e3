package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.model.response.Error;

/**
 * Shows an error message with an OK button and reports the tag given to newInstance and the
 * server error (may be null) when the dialog goes away.
 */
public class ErrorDialogFragment extends BaseDialogFragment {

	private static final String KEY_ERROR = "KEY_ERROR";

	private OnErrorDialogListener listener;

	/**
	 * @param cancelable whether Back and touches outside close the dialog
	 */
	public static ErrorDialogFragment newInstance(String tag, String title, String message, Error error,
			boolean cancelable) {
		return newInstance(tag, title, message, error, cancelable, 0);
	}

	/**
	 * @param theme dialog theme, 0 for the activity's default
	 */
	public static ErrorDialogFragment newInstance(String tag, String title, String message, Error error,
			boolean cancelable, int theme) {
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TAG, tag);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putParcelable(KEY_ERROR, error);
		args.putInt(KEY_THEME, theme);
		fragment.setArguments(args);
		fragment.setCancelable(cancelable);
		return fragment;
	}

	public void setErrorDialogListener(OnErrorDialogListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		AlertDialog.Builder builder = newBuilder(args);
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			Bundle args = requireArguments();
			args.setClassLoader(Error.class.getClassLoader());
			listener.onErrorDialogDismiss(args.getString(KEY_TAG), args.getParcelable(KEY_ERROR));
		}
	}

	public interface OnErrorDialogListener {
		void onErrorDialogDismiss(String tag, Error error);
	}
}
