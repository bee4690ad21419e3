/*
 * Shows a phone-type input field seeded with the number from the arguments, plus a single OK
 * button that returns the trimmed text with the tag. When editable is false the field is disabled.
 * There is no negative button and no onCancel override, so backing out reports nothing.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Asks for the device's phone number. When the number may not be edited it is only shown, and OK
 * returns it unchanged.
 */
public class InputPhoneDialogFragment extends BaseDialogFragment {

	private static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";
	private static final String KEY_EDITABLE = "KEY_EDITABLE";

	private OnPhoneInputDialogListener listener;
	private EditText editText;

	public static InputPhoneDialogFragment newInstance(String title, String message, String phoneNumber, String tag,
			boolean editable, int theme) {
		InputPhoneDialogFragment fragment = new InputPhoneDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_PHONE_NUMBER, phoneNumber);
		args.putString(KEY_TAG, tag);
		args.putBoolean(KEY_EDITABLE, editable);
		args.putInt(KEY_THEME, theme);
		fragment.setArguments(args);
		return fragment;
	}

	public void setPhoneInputDialogListener(OnPhoneInputDialogListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		AlertDialog.Builder builder = newBuilder(args);
		editText = inputField(builder);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		// The field is seeded only when there is no saved state. A null number leaves it empty,
		// and OK then returns an empty string.
		if (savedInstanceState == null && args.getString(KEY_PHONE_NUMBER) != null) {
			editText.setText(args.getString(KEY_PHONE_NUMBER));
		}
		editText.setEnabled(args.getBoolean(KEY_EDITABLE));
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			if (listener != null) {
				// Trimming drops surrounding spaces, so " 555 0100 " is reported as "555 0100".
				listener.onPhoneInput(editText.getText().toString().trim(), args.getString(KEY_TAG));
			}
		});
		return builder.create();
	}

	public interface OnPhoneInputDialogListener {
		void onPhoneInput(String phoneNumber, String tag);
	}
}
