/*
 * Shows the fill-medication operation picker: a spinner of three operations and a confirm button.
 * onCreateView inflates the layout and keeps both widgets, and onActivityCreated sets the action
 * bar title and fills the spinner. onStart wires the button so a click passes the spinner's
 * selected position to the presenter, and onStop removes that listener. Dependencies come from
 * initInjections and the router from initRouter.
 */
package com.obrazo.reception.dosell.screens.fill_medication.select_operation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.di.FMSelectOperationModule;
import com.strikersoft.mvp_template.MVPBaseFragment;

public class FMSelectOperationFragment extends MVPBaseFragment<FMSelectOperationContract.View,
                                                               FMSelectOperationViewState,
                                                               FMSelectOperationContract.Router,
                                                               FMSelectOperationContract.Presenter<FMSelectOperationViewState>>
                                      implements FMSelectOperationContract.View {

    private Button buttonConfirm;
    private Spinner spinnerSelectOperation;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart and cleared in onStop, so clicks reach the inherited presenter only while
        // the fragment is started.
        buttonConfirm.setOnClickListener((view) -> {
            // The position is zero-based in the adapter's add order; picking the second entry
            // sends 1.
            presenter.selectOperation(spinnerSelectOperation.getSelectedItemPosition());
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the listener keeps clicks after stop from reaching the presenter.
        buttonConfirm.setOnClickListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_medication_select_operation,container,false);
        buttonConfirm = view.findViewById(R.id.buttonConfirm);
        spinnerSelectOperation = view.findViewById(R.id.spinnerSelectOperation);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.fill_medication);

        ArrayAdapter adapterSelectOperation = new ArrayAdapter<>(
                getActivity(), R.layout.dosell_navigation_dropdown_spinner_item
        );
        adapterSelectOperation.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Add order fixes each entry's index, which the router later receives: 0 for a new strip,
        // 1 for splicing the current one, 2 for reloading the previous one.
        adapterSelectOperation.add(getString(R.string.insert_new_strip));
        adapterSelectOperation.add(getString(R.string.splice_current_strip));
        adapterSelectOperation.add(getString(R.string.reload_previous_strip));
        spinnerSelectOperation.setAdapter(adapterSelectOperation);
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance()
                .getApplicationComponent()
                .plus(new FMSelectOperationModule())
                .inject(this);
    }

    @Override
    protected FMSelectOperationContract.Router initRouter() {
        return new FMSelectOperationRouter(getActivity());
    }
}
