package com.obrazo.reception.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obrazo.reception.R;

/**
 * Common base of the app's dialogs.
 */
public class BaseDialogFragment extends DialogFragment {

    protected static final String KEY_TITLE = "KEY_TITLE";
    protected static final String KEY_MESSAGE = "KEY_MESSAGE";
    protected static final String KEY_TAG = "KEY_TAG";
    protected static final String KEY_THEME = "KEY_THEME";

    /**
     * A builder in the arguments' theme, with their title and, when there is one, their message.
     */
    protected AlertDialog.Builder newBuilder(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), args.getInt(KEY_THEME));
        builder.setTitle(args.getString(KEY_TITLE));
        if (!TextUtils.isEmpty(args.getString(KEY_MESSAGE))) {
            builder.setMessage(args.getString(KEY_MESSAGE));
        }
        return builder;
    }

    /**
     * Sets the one-field input layout as the builder's view and returns its text field.
     */
    protected static EditText inputField(AlertDialog.Builder builder) {
        View view = View.inflate(builder.getContext(), R.layout.dialog_fragment_input, null);
        builder.setView(view);
        return view.findViewById(R.id.editText);
    }
}
