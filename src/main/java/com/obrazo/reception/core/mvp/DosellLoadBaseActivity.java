/*
 * Base activity for Dosell loading screens that turns the presenter's progress and error calls
 * into dialogs. progressDialog holds at most one progress dialog: showProgress creates it only
 * when the field is null, and hideProgress, onCancel and onStop clear it. Errors go to a
 * non-cancelable IconMessageDialogFragment under the DIALOG_ERROR tag. onStart attaches this
 * activity as that dialog's listener and onStop detaches it, so only a started activity receives
 * its button callback.
 */
package com.obrazo.reception.core.mvp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.ui.dialog.IconMessageDialogFragment;
import com.obrazo.reception.ui.fragment.ProgressDialogFragment;
import com.strikersoft.mvp_template.MVPBaseViewState;
import com.strikersoft.mvp_template.MVPLoadBaseActivity;
import com.strikersoft.mvp_template.MVPLoadBaseContract;

public abstract class DosellLoadBaseActivity<V extends MVPLoadBaseContract.View, S extends MVPBaseViewState & MVPLoadBaseContract.ViewState, R extends MVPLoadBaseContract.Router, P extends MVPLoadBaseContract.Presenter<V, S, R>>
        extends MVPLoadBaseActivity<V, S, R, P> implements IconMessageDialogFragment.OnIconMessageDialogListener, DialogInterface.OnCancelListener {

    /**
     * Built from the runtime class, so each subclass gets its own error-dialog tag, and onStart
     * finds only dialogs shown by that subclass.
     */
    protected final String DIALOG_ERROR = getClass().getCanonicalName() + ".extra.DIALOG_ERROR";
    protected ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());

    protected Dialog progressDialog;

    @Override
    public void showProgress(String message) {
        showProgress(message, false);
    }

    @Override
    protected void onUserLeaveHint() {
        if (!this.startingActivity) {
            LOG.trace("onUserLeaveHint");
        }
        super.onUserLeaveHint();
    }

    @Override
    public void showProgress(String message, boolean cancelable) {
        // A second call while a dialog is up is ignored, including its new message:
        // showProgress("A") followed by showProgress("B") keeps showing "A".
        if (progressDialog == null) {

            LOG.trace("showProgress with text:" + message + ", cancelable:" + cancelable + " this:" + this);
            // Only a cancelable dialog gets this activity as its cancel listener, so onCancel can
            // null the field when the user dismisses it.
            progressDialog = ProgressDialogFragment.createDialog(this, getLayoutInflater(),
                    message,
                    com.obrazo.reception.R.color.dosell_progress_bar_color_light,
                    cancelable ? this : null,
                    com.obrazo.reception.R.style.AppTheme_DosellProgressBarTheme
            );
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            LOG.trace("hideProgress 1, this:" + this);
            // The listener is detached before dismissing, and the field is then nulled so the next
            // showProgress builds a fresh dialog.
            progressDialog.setOnCancelListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        } else {
            LOG.trace("hideProgress does not do anything because progressDialogFragment is null already");
        }
    }

    @Override
    public void showError(String message) {
        IconMessageDialogFragment dialogFragment = IconMessageDialogFragment.newInstance(
                DIALOG_ERROR,
                getString(com.obrazo.reception.R.string.dialog_title_error),
                message,
                com.obrazo.reception.R.drawable.error_circle
        );
        dialogFragment.setCancelable(false);
        dialogFragment.setListener(DosellLoadBaseActivity.this);

        try {
            // show throws IllegalStateException once the activity's state is saved. In that case
            // the error is only logged and is never shown.
            dialogFragment.show(getSupportFragmentManager(), DIALOG_ERROR);
        } catch (IllegalStateException e) {
            LOG.trace("exception showError ", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.trace("onStart");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_ERROR);
        if (fragment instanceof IconMessageDialogFragment) {
            ((IconMessageDialogFragment) fragment).setListener(DosellLoadBaseActivity.this);
        }
    }

    @Override
    protected void onStop() {
        LOG.trace("onStop");
        // Progress never survives a stop, so a screen that is still loading after onStart must
        // call showProgress again.
        hideProgress();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_ERROR);
        if (fragment instanceof IconMessageDialogFragment) {
            ((IconMessageDialogFragment) fragment).setListener(null);
        }
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.trace("onCreate");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.trace("onDestroy");
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        progressDialog = null;
    }


    @Override
    public void onIconMessageDialogPositive(String tag) {

    }
}
