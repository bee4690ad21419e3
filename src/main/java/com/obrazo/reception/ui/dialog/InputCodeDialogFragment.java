/*
 * Builds a text-entry dialog from the arguments captured in newInstance. The input type, hint,
 * optional length limit and initial text set up the field that the inherited inputField returns.
 * OK passes the typed code, the tag and the request data to onInputCode. The negative button and a
 * cancel by back press or outside touch both go through notifyCancel to onCancelInputCode. The
 * request data is kept in the arguments Bundle, so it comes back with a recreated dialog, but the
 * listener has to be set again.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.io.Serializable;

/**
 * Asks for a code (a two-factor code or an unlock PIN). The caller's request data travels in the
 * arguments and comes back in both callbacks.
 */
public class InputCodeDialogFragment extends BaseDialogFragment {

	private static final String KEY_POSITIVE = "KEY_POSITIVE";
	private static final String KEY_NEGATIVE = "KEY_NEGATIVE";
	private static final String KEY_INITIAL_TEXT = "KEY_INITIAL_TEXT";
	private static final String KEY_HINT = "KEY_HINT";
	private static final String KEY_INPUT_TYPE = "KEY_INPUT_TYPE";
	private static final String KEY_MAX_LENGTH = "KEY_MAX_LENGTH";
	private static final String KEY_REQUEST_DATA = "KEY_REQUEST_DATA";

	private OnInputCodeDialogListener listener;
	private EditText editText;

	/**
	 * @param inputType an {@link android.text.InputType} value
	 * @param maxLength 0 for no limit
	 */
	public static InputCodeDialogFragment newInstance(String title, String message, String positive, String negative,
			String initialText, String hint, String tag, int inputType, int maxLength, int theme) {
		// Delegates with null request data, so both callbacks then receive null.
		return newInstance(title, message, positive, negative, initialText, hint, tag, inputType, maxLength, theme, null);
	}

	public static InputCodeDialogFragment newInstance(String title, String message, String positive, String negative,
			String initialText, String hint, String tag, int inputType, int maxLength, int theme,
			Serializable requestData) {
		InputCodeDialogFragment fragment = new InputCodeDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_POSITIVE, positive);
		args.putString(KEY_NEGATIVE, negative);
		args.putString(KEY_INITIAL_TEXT, initialText);
		args.putString(KEY_HINT, hint);
		args.putString(KEY_TAG, tag);
		args.putInt(KEY_INPUT_TYPE, inputType);
		args.putInt(KEY_MAX_LENGTH, maxLength);
		args.putInt(KEY_THEME, theme);
		args.putSerializable(KEY_REQUEST_DATA, requestData);
		fragment.setArguments(args);
		return fragment;
	}

	public void setInputCodeDialogListener(OnInputCodeDialogListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		AlertDialog.Builder builder = newBuilder(args);
		editText = inputField(builder);
		editText.setInputType(args.getInt(KEY_INPUT_TYPE));
		editText.setHint(args.getString(KEY_HINT));
		// A limit of 0 or below installs no filter. A positive one, say 6, replaces the field's
		// filters with a single LengthFilter that drops typing past the sixth character.
		if (args.getInt(KEY_MAX_LENGTH) > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(args.getInt(KEY_MAX_LENGTH)) });
		}
		// The initial text is placed only when there is no saved state, so a recreated dialog is
		// not reset to it.
		if (savedInstanceState == null && args.getString(KEY_INITIAL_TEXT) != null) {
			editText.setText(args.getString(KEY_INITIAL_TEXT));
		}
		builder.setPositiveButton(args.getString(KEY_POSITIVE), (dialog, which) -> {
			if (listener != null) {
				// The code is read when OK is pressed and is passed untrimmed.
				listener.onInputCode(editText.getText().toString(), args.getString(KEY_TAG),
						args.getSerializable(KEY_REQUEST_DATA));
			}
		});
		// Pressing the negative button dismisses the dialog without cancelling it, so onCancel
		// does not report a second cancel.
		builder.setNegativeButton(args.getString(KEY_NEGATIVE), (dialog, which) -> notifyCancel());
		return builder.create();
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		notifyCancel();
	}

	/**
	 * Reads the tag and request data from the arguments at call time, so it reports the same
	 * values as the positive path.
	 */
	private void notifyCancel() {
		if (listener != null) {
			Bundle args = requireArguments();
			listener.onCancelInputCode(args.getString(KEY_TAG), args.getSerializable(KEY_REQUEST_DATA));
		}
	}

	public interface OnInputCodeDialogListener {
		void onInputCode(String code, String tag, Serializable requestData);

		void onCancelInputCode(String tag, Serializable requestData);
	}
}
