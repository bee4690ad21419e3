/*
 * Builds an alert dialog from the arguments set by the public newInstance overloads, which all
 * funnel into the private one with null for whatever they omit. The twoButtons flag decides both
 * which buttons appear and how a cancel is treated. Every callback goes through onPositive or
 * onNegative, which read the tag from the arguments. The listener is a plain field and is not
 * restored with the fragment.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message, optionally with a title. With two buttons it asks a question (positive and
 * negative, or the given texts); with one it only informs (OK). The callbacks report the tag given
 * to newInstance, which may differ from the tag the dialog is shown under.
 */
public class MessageDialogFragment extends BaseDialogFragment {

	private static final String KEY_POSITIVE = "KEY_POSITIVE";
	private static final String KEY_NEGATIVE = "KEY_NEGATIVE";
	private static final String KEY_TWO_BUTTONS = "KEY_TWO_BUTTONS";

	private OnMessageDialogListener listener;

	public static MessageDialogFragment newInstance(String tag, String message, boolean twoButtons) {
		return newInstance(tag, null, message, null, null, twoButtons);
	}

	public static MessageDialogFragment newInstance(String tag, String title, String message, boolean twoButtons) {
		return newInstance(tag, title, message, null, null, twoButtons);
	}

	public static MessageDialogFragment newInstance(String tag, String message, String positiveText,
			String negativeText, boolean twoButtons) {
		return newInstance(tag, null, message, positiveText, negativeText, twoButtons);
	}

	private static MessageDialogFragment newInstance(String tag, String title, String message, String positiveText,
			String negativeText, boolean twoButtons) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TAG, tag);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_POSITIVE, positiveText);
		args.putString(KEY_NEGATIVE, negativeText);
		args.putBoolean(KEY_TWO_BUTTONS, twoButtons);
		fragment.setArguments(args);
		return fragment;
	}

	public void setMessageDialogListener(OnMessageDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the argument rather than Fragment.getTag().
	 */
	private String getDialogTag() {
		return requireArguments().getString(KEY_TAG);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		// A null or empty title leaves the title unset.
		if (!TextUtils.isEmpty(args.getString(KEY_TITLE))) {
			builder.setTitle(args.getString(KEY_TITLE));
		}
		builder.setMessage(args.getString(KEY_MESSAGE));
		String positive = args.getString(KEY_POSITIVE);
		String negative = args.getString(KEY_NEGATIVE);
		// Null button texts fall back to the platform OK and Cancel strings.
		if (args.getBoolean(KEY_TWO_BUTTONS)) {
			builder.setPositiveButton(positive != null ? positive : getString(android.R.string.ok),
					(dialog, which) -> onPositive());
			builder.setNegativeButton(negative != null ? negative : getString(android.R.string.cancel),
					(dialog, which) -> onNegative());
		} else {
			builder.setPositiveButton(positive != null ? positive : getString(android.R.string.ok),
					(dialog, which) -> onPositive());
		}
		return builder.create();
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		// Backing out of a question counts as its negative answer.
		if (requireArguments().getBoolean(KEY_TWO_BUTTONS)) {
			// A one-button dialog skips this, so backing out of it reports nothing. The negative
			// button dismisses without cancelling, so a negative answer is never reported twice.
			onNegative();
		}
	}

	/**
	 * Does nothing when no listener is set, for example after recreation before the host sets one
	 * again.
	 */
	private void onPositive() {
		if (listener != null) {
			listener.onMessageDialogPositive(getDialogTag());
		}
	}

	private void onNegative() {
		if (listener != null) {
			listener.onMessageDialogNegative(getDialogTag());
		}
	}

	public interface OnMessageDialogListener {
		void onMessageDialogPositive(String tag);

		void onMessageDialogNegative(String tag);
	}
}
