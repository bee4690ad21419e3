/*
 * Shows the open-hatch step: a button asks the presenter to open the hatch, and once it opens the
 * view swaps that button for a done button that lets the presenter move on. Where done leads is
 * left to the router, which looks at the hosting activity.
 */
package com.obrazo.reception.dosell.screens.open_hatch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.screens.open_hatch.di.OpenHatchModule;

public class OpenHatchFragment extends DosellLoadBaseFragment<OpenHatchContract.View, OpenHatchViewState, OpenHatchContract.Router, OpenHatchContract.Presenter<OpenHatchViewState>>
        implements OpenHatchContract.View {

    private TextView textViewOpenHatch;
    private Button buttonOpenHatch;
    private Button buttonDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_hatch, container, false);
        textViewOpenHatch = view.findViewById(R.id.textViewOpenHatch);
        buttonOpenHatch = view.findViewById(R.id.buttonOpenHatch);
        buttonDone = view.findViewById(R.id.buttonDone);
        buttonOpenHatch.setOnClickListener(v -> presenter.openHatch());
        buttonDone.setOnClickListener(v -> presenter.done());
        return view;
    }

    /**
     * Called by the presenter on success and again on reattach, so the swap must stay repeatable.
     */
    @Override
    public void showHatchOpened() {
        textViewOpenHatch.setText(R.string.dosell_hatch_opened);
        buttonOpenHatch.setVisibility(View.GONE);
        buttonDone.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Only the shared error dialog is handled; its positive button lets the presenter
        // disconnect and leave.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.pressedErrorDialogPositiveButton();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new OpenHatchModule())
                .inject(this);
    }

    @Override
    protected OpenHatchContract.Router initRouter() {
        // Router built on the hosting activity, whose type decides where done goes.
        return new OpenHatchRouter(getActivity());
    }
}
