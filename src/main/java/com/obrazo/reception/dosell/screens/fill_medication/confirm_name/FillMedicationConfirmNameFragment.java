/*
 * Builds the confirm-name screen on a shared confirm layout, relabels its two buttons as the match
 * and mismatch answers, and forwards each press to the presenter. The presenter pushes the patient
 * name back through showPatientName. An error dialog's positive press is passed on only when the
 * dialog carries the error tag. Injection supplies the presenter, and the router is built from the
 * hosting activity.
 */
package com.obrazo.reception.dosell.screens.fill_medication.confirm_name;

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
import com.obrazo.reception.dosell.screens.fill_medication.confirm_name.di.FillMedicationConfirmNameModule;

public class FillMedicationConfirmNameFragment extends DosellLoadBaseFragment<FillMedicationConfirmNameContract.View, FillMedicationConfirmNameViewState, FillMedicationConfirmNameContract.Router, FillMedicationConfirmNameContract.Presenter<FillMedicationConfirmNameViewState>>
        implements FillMedicationConfirmNameContract.View {

    private TextView textViewMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dosell_confirm, container, false);
        textViewMessage = view.findViewById(R.id.textViewMessage);
        Button buttonConfirm = view.findViewById(R.id.buttonConfirm);
        Button buttonCancel = view.findViewById(R.id.buttonCancel);
        // The confirm button means the name matches and the cancel button means it does not; both
        // labels are set in code, not taken from the layout.
        buttonConfirm.setText(R.string.dosell_name_matches);
        buttonCancel.setText(R.string.dosell_name_does_not_match);
        buttonConfirm.setOnClickListener(v -> presenter.confirm());
        buttonCancel.setOnClickListener(v -> presenter.nameDoesNotMatch());
        return view;
    }

    @Override
    public void showPatientName(String patientName) {
        // The name goes in as the format argument of a question string resource.
        textViewMessage.setText(getString(R.string.dosell_confirm_name_question, patientName));
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Dialogs with any other tag do nothing here; TextUtils.equals also accepts a null tag.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.pressedErrorDialogPositiveButton();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new FillMedicationConfirmNameModule())
                .inject(this);
    }

    @Override
    protected FillMedicationConfirmNameContract.Router initRouter() {
        return new FillMedicationConfirmNameRouter(getActivity());
    }
}
