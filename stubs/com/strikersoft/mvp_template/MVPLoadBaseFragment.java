// Stand-in for com.strikersoft.mvp_template.MVPLoadBaseFragment, part of an in-house MVP library of
// the larger program that can't be had here. Holds only the members this project's code uses.
package com.strikersoft.mvp_template;

import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * An MVPBaseFragment whose view shows progress and errors in plain dialogs; subclasses may show
 * their own.
 */
public abstract class MVPLoadBaseFragment<V extends MVPLoadBaseContract.View, S extends MVPBaseViewState & MVPLoadBaseContract.ViewState, R extends MVPLoadBaseContract.Router, P extends MVPLoadBaseContract.Presenter<V, S, R>>
        extends MVPBaseFragment<V, S, R, P> implements MVPLoadBaseContract.View {

    private ProgressDialog loadProgressDialog;

    @Override
    public void showProgress(String message) {
        showProgress(message, false);
    }

    @Override
    public void showProgress(String message, boolean cancelable) {
        if (loadProgressDialog == null) {
            loadProgressDialog = new ProgressDialog(getContext());
            loadProgressDialog.setIndeterminate(true);
        }
        loadProgressDialog.setMessage(message);
        loadProgressDialog.setCancelable(cancelable);
        loadProgressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (loadProgressDialog != null) {
            loadProgressDialog.dismiss();
            loadProgressDialog = null;
        }
    }

    @Override
    public void showError(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
