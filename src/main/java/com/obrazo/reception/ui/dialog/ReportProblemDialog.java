/*
 * Asks the user for a free-text comment in a dialog with configurable title, button labels, tag
 * and theme, which are passed through the argument bundle. OK reports the trimmed text and the tag
 * to the listener, and Cancel closes the dialog and reports only the tag. The listener is a field
 * outside the bundle and must be set again after recreation.
 */
package com.obrazo.reception.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.obrazo.reception.R;
import com.obrazo.reception.log.ObrazoLogger;

public class ReportProblemDialog extends BaseDialogFragment {

    private static final String TITLE = "TITLE";
    private static final String OK_BUTTON = "OK_BUTTON";
    private static final String CANCEL_BUTTON = "CANCEL_BUTTON";
    private ObrazoLogger LOG;
    private String title;
    private String okButton;
    private String cancelButton;

    private String tag;
    private int theme;

    private OnReportProblemDialogListener listener;

    /**
     * The tag is returned unchanged in every callback, so one listener can tell several of these
     * dialogs apart.
     */
    public static ReportProblemDialog
    newInstance(String title, String okButton, String cancelButton, String tag, int theme) {
        ReportProblemDialog dialog = new ReportProblemDialog();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(OK_BUTTON, okButton);
        args.putString(CANCEL_BUTTON, cancelButton);
        args.putString(KEY_TAG, tag);
        args.putInt(KEY_THEME, theme);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG = ObrazoLogger.getLogger(getClass().getName());
        LOG.trace("onCreate");
        title = getArguments().getString(TITLE);
        okButton = getArguments().getString(OK_BUTTON);
        cancelButton = getArguments().getString(CANCEL_BUTTON);
        tag = getArguments().getString(KEY_TAG);
        theme = getArguments().getInt(KEY_THEME);
        LOG.trace("title:" + title + ",okButton:" + okButton + ",cancelButton:" + cancelButton + ",tag:" + tag + ",theme:" + theme);
    }

    @Override
    public void onDestroyView() {
        LOG.trace("onDestroyView");
        // Clears the dismiss message so a retained instance is not dismissed when its view is torn
        // down.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LOG.trace("onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), theme);
        builder.setTitle(title);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_fragment_report_problem, (ViewGroup) getView(), false);
        EditText editComment = view.findViewById(R.id.editComment);
        builder.setView(view);
        // The text is trimmed before it is reported, so an empty or whitespace-only field is
        // reported as an empty string and not blocked.
        builder.setPositiveButton(okButton, (dialog, which) -> {
            LOG.trace("positive button click");
            if (listener != null)
                listener.onReportProblem(editComment.getText().toString().trim(), tag);
        });
        // The dialog is cancelled before the listener is told, so onCancelInput runs with the
        // dialog already closing.
        builder.setNegativeButton(cancelButton, (dialog, which) -> {
            LOG.trace("negative button click");
            dialog.cancel();
            if (listener != null)
                listener.onCancelInput(tag);
        });
        AlertDialog alertDialog = builder.create();
        // Touching outside does not close it, so input ends only through the buttons or back
        // navigation.
        alertDialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard visible, and together with the focus request below the user can
        // type right away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editComment.requestFocus();
        return alertDialog;
    }

    public interface OnReportProblemDialogListener {
        void onReportProblem(String comment, String tag);
        void onCancelInput(String tag);
    }

    public void setReportProblemDialogListener(OnReportProblemDialogListener listener) {
        this.listener = listener;
    }
}
