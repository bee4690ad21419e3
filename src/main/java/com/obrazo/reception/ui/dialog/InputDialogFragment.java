/*
 * Builds a text-entry dialog whose field is set up from the arguments stored by newInstance:
 * numeric, multi-line or plain text, an optional length limit, and initial text with the cursor at
 * its end. OK hands the text and tag to onInput. The negative button and a cancel by back press or
 * outside touch both reach onCancelInput through notifyCancel. The listener is a plain field, so
 * it has to be set again on a recreated dialog.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a line (or several lines) of text and returns it with the tag given to newInstance.
 */
public class InputDialogFragment extends BaseDialogFragment {

	private static final String KEY_POSITIVE = "KEY_POSITIVE";
	private static final String KEY_NEGATIVE = "KEY_NEGATIVE";
	private static final String KEY_INITIAL_TEXT = "KEY_INITIAL_TEXT";
	private static final String KEY_MAX_LENGTH = "KEY_MAX_LENGTH";
	private static final String KEY_MULTI_LINE = "KEY_MULTI_LINE";
	private static final String KEY_NUMERIC = "KEY_NUMERIC";

	private OnInputDialogListener listener;
	private EditText editText;

	/**
	 * @param maxLength 0 for no limit
	 */
	public static InputDialogFragment newInstance(String title, String message, String positive, String negative,
			String initialText, String tag, int theme, int maxLength, boolean multiLine) {
		// Delegates with numeric set to false, which gives a text field.
		return newInstance(title, message, positive, negative, initialText, tag, theme, maxLength, multiLine, false);
	}

	public static InputDialogFragment newInstance(String title, String message, String positive, String negative,
			String initialText, String tag, int theme, int maxLength, boolean multiLine, boolean numeric) {
		InputDialogFragment fragment = new InputDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_POSITIVE, positive);
		args.putString(KEY_NEGATIVE, negative);
		args.putString(KEY_INITIAL_TEXT, initialText);
		args.putString(KEY_TAG, tag);
		args.putInt(KEY_THEME, theme);
		args.putInt(KEY_MAX_LENGTH, maxLength);
		args.putBoolean(KEY_MULTI_LINE, multiLine);
		args.putBoolean(KEY_NUMERIC, numeric);
		fragment.setArguments(args);
		return fragment;
	}

	public void setInputDialogListener(OnInputDialogListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		AlertDialog.Builder builder = newBuilder(args);
		editText = inputField(builder);
		// Numeric wins over multi-line: with both flags true the field gets only TYPE_CLASS_NUMBER
		// and stays single-line.
		if (args.getBoolean(KEY_NUMERIC)) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (args.getBoolean(KEY_MULTI_LINE)) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			// Turns off single-line mode so the field can show several lines.
			editText.setSingleLine(false);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// Negative values are treated like 0 here and install no filter.
		if (args.getInt(KEY_MAX_LENGTH) > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(args.getInt(KEY_MAX_LENGTH)) });
		}
		if (savedInstanceState == null && args.getString(KEY_INITIAL_TEXT) != null) {
			editText.setText(args.getString(KEY_INITIAL_TEXT));
			// Moves the cursor after the initial text, for example to index 5 for "hello", so
			// typing appends instead of inserting at the start.
			editText.setSelection(editText.getText().length());
		}
		builder.setPositiveButton(args.getString(KEY_POSITIVE), (dialog, which) -> {
			if (listener != null) {
				// The text is passed as typed, without trimming; an empty field yields an empty
				// string.
				listener.onInput(editText.getText().toString(), args.getString(KEY_TAG));
			}
		});
		builder.setNegativeButton(args.getString(KEY_NEGATIVE), (dialog, which) -> notifyCancel());
		return builder.create();
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		notifyCancel();
	}

	private void notifyCancel() {
		if (listener != null) {
			listener.onCancelInput(requireArguments().getString(KEY_TAG));
		}
	}

	public interface OnInputDialogListener {
		void onInput(String text, String tag);

		void onCancelInput(String tag);
	}
}
