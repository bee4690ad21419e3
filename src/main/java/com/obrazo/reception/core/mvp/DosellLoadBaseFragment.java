/*
 * Fragment counterpart of DosellLoadBaseActivity for Dosell loading screens. It shows one progress
 * dialog at a time through progressDialog, and a non-cancelable error dialog tagged DIALOG_ERROR.
 * The error dialog lives in the parent fragment manager, the one that holds this fragment, so
 * showError, onStart and onStop all look it up there. onStart makes this fragment the dialog's
 * listener, and onStop clears that link and hides any progress, so callbacks reach only a started
 * fragment.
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
import com.strikersoft.mvp_template.MVPLoadBaseContract;
import com.strikersoft.mvp_template.MVPLoadBaseFragment;

public abstract class DosellLoadBaseFragment<V extends MVPLoadBaseContract.View, S extends MVPBaseViewState & MVPLoadBaseContract.ViewState, R extends MVPLoadBaseContract.Router, P extends MVPLoadBaseContract.Presenter<V, S, R>>
        extends MVPLoadBaseFragment<V, S, R, P> implements IconMessageDialogFragment.OnIconMessageDialogListener, DialogInterface.OnCancelListener {


    /**
     * The tag comes from the runtime class name, so two different fragment subclasses in the same
     * parent manager never find each other's error dialog.
     */
    protected final String DIALOG_ERROR = getClass().getCanonicalName() + ".extra.DIALOG_ERROR";
    protected ObrazoLogger LOG = ObrazoLogger.getLogger(getClass().getCanonicalName());

    protected Dialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void showProgress(String message) {
        showProgress(message, false);
    }

    @Override
    public void showProgress(String message, boolean cancelable) {
        // Repeat calls are ignored while a dialog exists, so the first message stays on screen.
        if (progressDialog == null) {

            LOG.trace("showProgress with text:" + message + ", cancelable:" + cancelable + " this:" + this);
            // The dialog is built on getContext(), which is null unless the fragment is attached,
            // so this must run while attached. With cancelable true, this fragment receives
            // onCancel and resets the field; otherwise only hideProgress or onStop clear it.
            progressDialog = ProgressDialogFragment.createDialog(getContext(), getLayoutInflater(),
                    message,
                    com.obrazo.reception.R.color.dosell_progress_bar_color_light,
                    cancelable ? this : null,
                    com.obrazo.reception.R.style.AppTheme_DosellProgressBarTheme
            );
            progressDialog.show();
            LOG.trace("after progressDialog.show()");
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            LOG.trace("hideProgress 1, this:" + this);
            progressDialog.setOnCancelListener(null);
            // The field is nulled after dismissing so a later showProgress creates a new dialog
            // instead of being ignored.
            progressDialog.dismiss();
            progressDialog = null;
        } else {
            LOG.trace("hideProgress does not do anything because progressDialogFragment is null already");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        dialogFragment.setListener(DosellLoadBaseFragment.this);

        try {
            // Showing after the parent manager has saved its state throws IllegalStateException.
            // The error is then only logged and the message is dropped.
            dialogFragment.show(getParentFragmentManager(), DIALOG_ERROR);
        } catch (IllegalStateException e) {
            LOG.trace("exception showError ", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("onStart");
        Fragment fragment = getParentFragmentManager().findFragmentByTag(DIALOG_ERROR);
        if (fragment instanceof IconMessageDialogFragment) {
            ((IconMessageDialogFragment) fragment).setListener(DosellLoadBaseFragment.this);
        }
    }

    @Override
    public void onStop() {
        LOG.trace("onStop");
        hideProgress();
        Fragment fragment = getParentFragmentManager().findFragmentByTag(DIALOG_ERROR);
        if (fragment instanceof IconMessageDialogFragment) {
            ((IconMessageDialogFragment) fragment).setListener(null);
        }

        super.onStop();
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The user cancelled the dialog, which is already closing, so only the reference is
        // dropped.
        progressDialog = null;
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {

    }

}
