/*
 * Builds an alert dialog from the arguments set in newInstance: the message, an optional title and
 * icon, and a single OK button. The arguments live in the fragment's Bundle and come back when the
 * dialog is recreated, but the listener field does not, so OK reports nothing after recreation
 * until setListener is called again. Cancelling the dialog reports nothing.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message with an icon and one positive button, which reports the tag given to
 * newInstance.
 */
public class IconMessageDialogFragment extends BaseDialogFragment {

	private static final String KEY_ICON = "KEY_ICON";

	private OnIconMessageDialogListener listener;

	public static IconMessageDialogFragment newInstance(String tag, String title, String message, @DrawableRes int icon) {
		IconMessageDialogFragment fragment = new IconMessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TAG, tag);
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putInt(KEY_ICON, icon);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(OnIconMessageDialogListener listener) {
		this.listener = listener;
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
		// An icon of 0 means none; any other value is passed to the builder as a drawable resource
		// id.
		if (args.getInt(KEY_ICON) != 0) {
			builder.setIcon(args.getInt(KEY_ICON));
		}
		builder.setMessage(args.getString(KEY_MESSAGE));
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			if (listener != null) {
				listener.onIconMessageDialogPositive(args.getString(KEY_TAG));
			}
		});
		return builder.create();
	}

	public interface OnIconMessageDialogListener {
		void onIconMessageDialogPositive(String tag);
	}
}
