package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.R;

/**
 * Asks for the device's phone number. When the number may not be edited it is only shown, and OK
 * returns it unchanged.
 */
public class InputPhoneDialogFragment extends BaseDialogFragment {

	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_MESSAGE = "KEY_MESSAGE";
	private static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";
	private static final String KEY_TAG = "KEY_TAG";
	private static final String KEY_EDITABLE = "KEY_EDITABLE";
	private static final String KEY_THEME = "KEY_THEME";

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
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), args.getInt(KEY_THEME));
		builder.setTitle(args.getString(KEY_TITLE));
		if (!TextUtils.isEmpty(args.getString(KEY_MESSAGE))) {
			builder.setMessage(args.getString(KEY_MESSAGE));
		}
		View view = View.inflate(builder.getContext(), R.layout.dialog_fragment_input, null);
		editText = view.findViewById(R.id.editText);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		if (savedInstanceState == null && args.getString(KEY_PHONE_NUMBER) != null) {
			editText.setText(args.getString(KEY_PHONE_NUMBER));
		}
		editText.setEnabled(args.getBoolean(KEY_EDITABLE));
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			if (listener != null) {
				listener.onPhoneInput(editText.getText().toString().trim(), args.getString(KEY_TAG));
			}
		});
		return builder.create();
	}

	public interface OnPhoneInputDialogListener {
		void onPhoneInput(String phoneNumber, String tag);
	}
}
