/*
 * Shows a first and last name form for a dispenser without a patient and passes its input and
 * dialog answers to the presenter; injection comes from a subcomponent built per fragment with its
 * own module, and the router wraps the host activity.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.initial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.di.InitialConfigDosellFragmentModule;

public class InitialConfigDosellFragment extends DosellLoadBaseFragment<InitialConfigDosellContract.View, InitialConfigDosellViewState, InitialConfigDosellContract.Router, InitialConfigDosellContract.Presenter<InitialConfigDosellViewState>>
        implements InitialConfigDosellContract.View {

    private EditText editTextFirstName;
    private EditText editTextLastName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_config_dosell, container, false);
        editTextFirstName = view.findViewById(R.id.editTextFirstName);
        editTextLastName = view.findViewById(R.id.editTextLastName);
        // Raw field text is passed untrimmed; the presenter trims and validates it.
        view.findViewById(R.id.buttonSave).setOnClickListener(v -> presenter.save(
                editTextFirstName.getText().toString(), editTextLastName.getText().toString()));
        return view;
    }

    @Override
    public void showPatientNameError(String message) {
        // Both names are judged together, but the error mark goes on the first-name field only.
        editTextFirstName.setError(message);
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Only the dialog tagged DIALOG_ERROR reaches the presenter; positive answers to any other
        // tag are ignored.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.pressedErrorDialogPositiveButton();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new InitialConfigDosellFragmentModule())
                .inject(this);
    }

    @Override
    protected InitialConfigDosellContract.Router initRouter() {
        // getActivity() is read when the router is built, and the router keeps that instance.
        return new InitialConfigDosellRouter(getActivity());
    }
}
