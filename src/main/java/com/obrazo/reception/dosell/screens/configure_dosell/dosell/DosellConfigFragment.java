/*
 * Shows the dispenser configuration as editable text (first name, last name, dispensing times) and
 * forwards the save button and the error dialog's positive button to its presenter. The presenter
 * fills the fields through showConfiguration and flags bad input through the two error methods,
 * and the fragment does no validation itself. Dependencies come from a Dagger subcomponent. The
 * router is built on the host activity, so every navigation ends by finishing that activity.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.dosell;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.di.DosellConfigFragmentModule;

public class DosellConfigFragment extends DosellLoadBaseFragment<DosellConfigFragmentContract.View, DosellConfigFragmentViewState, DosellConfigFragmentContract.Router, DosellConfigFragmentContract.Presenter<DosellConfigFragmentViewState>>
        implements DosellConfigFragmentContract.View {

    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextDispensingTimes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dosell_config, container, false);
        editTextFirstName = view.findViewById(R.id.editTextFirstName);
        editTextLastName = view.findViewById(R.id.editTextLastName);
        editTextDispensingTimes = view.findViewById(R.id.editTextDispensingTimes);
        // The field texts are read at click time, raw and untrimmed. Trimming and time parsing
        // happen in the presenter's save.
        view.findViewById(R.id.buttonSave).setOnClickListener(v -> presenter.save(
                editTextFirstName.getText().toString(),
                editTextLastName.getText().toString(),
                editTextDispensingTimes.getText().toString()));
        return view;
    }

    @Override
    public void showConfiguration(String firstName, String lastName, String dispensingTimes) {
        // Called by the presenter once the first load succeeds. It overwrites whatever the fields
        // held.
        editTextFirstName.setText(firstName);
        editTextLastName.setText(lastName);
        editTextDispensingTimes.setText(dispensingTimes);
    }

    @Override
    public void showPatientNameError(String message) {
        // One check covers both names, so its error always appears on the first-name field.
        editTextFirstName.setError(message);
    }

    @Override
    public void showDispensingTimesError(String message) {
        editTextDispensingTimes.setError(message);
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            // Only the error dialog's confirmation is forwarded, and dialogs with other tags are
            // ignored here.
            presenter.pressedErrorDialogPositiveButton();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new DosellConfigFragmentModule())
                .inject(this);
    }

    @Override
    protected DosellConfigFragmentContract.Router initRouter() {
        // When ConfigDosellActivity hosts this fragment, getActivity() is that activity, which
        // lets the router's done() ask whether this is an initial configuration.
        return new DosellConfigFragmentRouter(getActivity());
    }
}
