/*
 * Fragment for the not-yet-configured confirmation screen. It shows a fixed message with confirm
 * and cancel buttons, and each button forwards its tap to the injected presenter. The presenter
 * then acts through a ConfirmNotConfiguredRouter bound to the host activity. Dependencies come
 * from a subcomponent built off the application component.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect_confirm.not_configured_yet.di.ConfirmNotConfiguredFragmentModule;

public class ConfirmNotConfiguredFragment extends DosellLoadBaseFragment<ConfirmNotConfiguredContract.View, ConfirmNotConfiguredViewState, ConfirmNotConfiguredContract.Router, ConfirmNotConfiguredContract.Presenter<ConfirmNotConfiguredViewState>>
        implements ConfirmNotConfiguredContract.View {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dosell_confirm, container, false);
        ((TextView) view.findViewById(R.id.textViewMessage)).setText(R.string.dosell_not_configured_message);
        // The lambdas read the presenter field when tapped, not now, so the presenter only has to
        // be injected before the first tap.
        view.findViewById(R.id.buttonConfirm).setOnClickListener(v -> presenter.confirm());
        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> presenter.cancel());
        return view;
    }

    @Override
    protected void initInjections() {
        // The module supplies an unscoped presenter, so each injection creates a new presenter and
        // view state.
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ConfirmNotConfiguredFragmentModule())
                .inject(this);
    }

    @Override
    protected ConfirmNotConfiguredContract.Router initRouter() {
        return new ConfirmNotConfiguredRouter(getActivity());
    }
}
