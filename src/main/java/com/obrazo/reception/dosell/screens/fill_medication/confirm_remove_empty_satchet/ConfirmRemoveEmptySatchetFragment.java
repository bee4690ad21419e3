/*
 * Inflates the remove-empty-sachet screen and wires its single confirm button to the presenter. It
 * implements the view contract with no extra methods, so the screen shows only the layout's own
 * content. The presenter comes from injection, and the router wraps the hosting activity.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.screens.fill_medication.confirm_remove_empty_satchet.di.ConfirmRemoveEmptySatchetModule;
import com.strikersoft.mvp_template.MVPBaseFragment;

public class ConfirmRemoveEmptySatchetFragment extends MVPBaseFragment<ConfirmRemoveEmptySatchetContract.View, ConfirmRemoveEmptySatchetViewState, ConfirmRemoveEmptySatchetContract.Router, ConfirmRemoveEmptySatchetContract.Presenter<ConfirmRemoveEmptySatchetViewState>>
        implements ConfirmRemoveEmptySatchetContract.View {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_remove_empty_satchet, container, false);
        // The button is not kept in a field; only the click listener refers to the presenter,
        // which is read at click time.
        view.findViewById(R.id.buttonConfirm).setOnClickListener(v -> presenter.confirm());
        return view;
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ConfirmRemoveEmptySatchetModule())
                .inject(this);
    }

    @Override
    protected ConfirmRemoveEmptySatchetContract.Router initRouter() {
        return new ConfirmRemoveEmptySatchetRouter(getActivity());
    }
}
