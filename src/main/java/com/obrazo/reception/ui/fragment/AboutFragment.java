/*
 * Inflates the about screen, fills the version line from BuildConfig and wires the report button
 * to a child ReportProblemDialog. The dialog's comment comes back in onReportProblem, which starts
 * a ReportProblemCommand on server controller 0. onServiceResult then ends that request and either
 * shows a toast on success or hands the error to the controller. onStart and onStop attach and
 * detach the dialog listener, so the dialog only calls back while this fragment is started.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrazo.reception.BuildConfig;
import com.obrazo.reception.R;
import com.obrazo.reception.command.ReportProblemCommand;
import com.obrazo.reception.ui.dialog.ReportProblemDialog;

/**
 * Shows the app's name and version and lets the user send a problem report with a comment.
 */
public class AboutFragment extends BaseServerControllerFragment implements ReportProblemDialog.OnReportProblemDialogListener {
    private static final String TAG_REPORT_PROBLEM_DIALOG = "AboutFragment.TAG_REPORT_PROBLEM_DIALOG";

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView textViewVersion = view.findViewById(R.id.textViewVersion);
        // The format string receives the version name and then the version code.
        textViewVersion.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        view.findViewById(R.id.buttonReportProblem).setOnClickListener(v -> showReportProblemDialog());
        return view;
    }

    private void showReportProblemDialog() {
        // The tag lookup keeps a dialog that is already added from being shown again, and the
        // inherited canDoFragmentTransaction flag gates the transaction.
        if (canDoFragmentTransaction && getChildFragmentManager().findFragmentByTag(TAG_REPORT_PROBLEM_DIALOG) == null) {
            ReportProblemDialog dialog = ReportProblemDialog.newInstance(getString(R.string.report_problem),
                    getString(android.R.string.ok), getString(android.R.string.cancel), TAG_REPORT_PROBLEM_DIALOG,
                    R.style.AppTheme_AlertDialogTheme);
            dialog.setReportProblemDialogListener(this);
            dialog.show(getChildFragmentManager(), TAG_REPORT_PROBLEM_DIALOG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog recreated by the fragment manager comes back without its listener.
        Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG_REPORT_PROBLEM_DIALOG);
        if (dialog instanceof ReportProblemDialog) {
            ((ReportProblemDialog) dialog).setReportProblemDialogListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the listener so the dialog holds no reference to this fragment while it is
        // stopped; onStart sets it again.
        Fragment dialog = getChildFragmentManager().findFragmentByTag(TAG_REPORT_PROBLEM_DIALOG);
        if (dialog instanceof ReportProblemDialog) {
            ((ReportProblemDialog) dialog).setReportProblemDialogListener(null);
        }
    }

    @Override
    public void onReportProblem(String comment, String tag) {
        // Only the dialog shown under this fragment's tag triggers a report.
        if (TextUtils.equals(tag, TAG_REPORT_PROBLEM_DIALOG)) {
            // The request is built inside the lambda passed to startRequest, and the controller's
            // request id is what onServiceResult later matches against.
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(ReportProblemCommand.class.getName(), ReportProblemCommand.prepareParameters(comment)));
        }
    }

    @Override
    public void onCancelInput(String tag) {
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(requestId, requestIntent, resultCode, resultData, nestedRequestId);
        // Both the action and the controller's current request id must match, so results carrying
        // another id are ignored.
        if (TextUtils.equals(ReportProblemCommand.class.getName(), requestIntent.getAction())
                && requestId == getServerController(0).getRequestId()) {
            getServerController(0).endRequest();
            // 0 means the report was sent, and -1 is an error handed to handleServerError with its
            // three messages. Any other code only ends the request, with nothing shown.
            if (resultCode == 0) {
                Toast.makeText(getContext(), R.string.report_problem_sent, Toast.LENGTH_LONG).show();
            } else if (resultCode == -1) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_report_problem_error_code),
                        getString(R.string.failure_report_problem), getString(R.string.failure_parse_report_problem), null);
            }
        }
    }
}
