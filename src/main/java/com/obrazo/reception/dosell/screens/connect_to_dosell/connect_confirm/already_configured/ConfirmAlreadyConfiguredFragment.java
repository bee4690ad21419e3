/*
 * Shows which patient a connected dispenser holds and sends Confirm, Cancel and the error dialog's
 * answer to the presenter, which fills in the name once it has read it. Injection uses a
 * per-fragment subcomponent, and the router wraps the host activity.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.already_configured.di.ConfirmAlreadyConfiguredFragmentModule;

public class ConfirmAlreadyConfiguredFragment extends DosellLoadBaseFragment<ConfirmAlreadyConfiguredContract.View, ConfirmAlreadyConfiguredViewState, ConfirmAlreadyConfiguredContract.Router, ConfirmAlreadyConfiguredContract.Presenter<ConfirmAlreadyConfiguredViewState>>
        implements ConfirmAlreadyConfiguredContract.View {

    private TextView textViewMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dosell_confirm, container, false);
        textViewMessage = view.findViewById(R.id.textViewMessage);
        // Clicks go straight to the presenter, which checks that the router is attached before
        // navigating.
        view.findViewById(R.id.buttonConfirm).setOnClickListener(v -> presenter.confirm());
        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> presenter.cancel());
        return view;
    }

    @Override
    public void showPatientName(String patientName) {
        // The name is inserted into a formatted string resource, so its placement comes from the
        // resource text.
        textViewMessage.setText(getString(R.string.dosell_already_configured_message, patientName));
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Only the DIALOG_ERROR dialog is acted on, and its positive answer cancels, so a failed
        // read leaves this screen.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.pressedErrorDialogPositiveButton();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ConfirmAlreadyConfiguredFragmentModule())
                .inject(this);
    }

    @Override
    protected ConfirmAlreadyConfiguredContract.Router initRouter() {
        return new ConfirmAlreadyConfiguredRouter(getActivity());
    }
}
