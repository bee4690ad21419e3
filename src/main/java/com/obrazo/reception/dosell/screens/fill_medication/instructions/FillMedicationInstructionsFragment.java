/*
 * Hosts the fill-instructions screen. newInstance stores the operation in the arguments, onCreate
 * hands it to the presenter before any view attaches, and onCreateView wires the text view and the
 * next button. The presenter then pushes the text through showInstructions, and taps on next go to
 * presenter.next, which reaches the router built here on the host activity.
 */
package com.obrazo.reception.dosell.screens.fill_medication.instructions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.screens.fill_medication.instructions.di.FillMedicationInstructionsModule;
import com.strikersoft.mvp_template.MVPBaseFragment;

public class FillMedicationInstructionsFragment extends MVPBaseFragment<FillMedicationInstructionsContract.View, FillMedicationInstructionsViewState, FillMedicationInstructionsContract.Router, FillMedicationInstructionsContract.Presenter<FillMedicationInstructionsViewState>>
        implements FillMedicationInstructionsContract.View {

    private static final String ARG_OPERATION = "ARG_OPERATION";

    private TextView textViewInstructions;

    /**
     * The operation travels in the fragment arguments so it is restored along with the fragment;
     * the value is passed on without any check.
     */
    public static FillMedicationInstructionsFragment newInstance(int operation) {
        FillMedicationInstructionsFragment fragment = new FillMedicationInstructionsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_OPERATION, operation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was built without arguments, but newInstance
        // always sets them. Reading the operation here stores it before the presenter's attachView
        // looks it up.
        presenter.setOperation(requireArguments().getInt(ARG_OPERATION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_medication_instructions, container, false);
        textViewInstructions = view.findViewById(R.id.textViewInstructions);
        view.findViewById(R.id.buttonNext).setOnClickListener(v -> presenter.next());
        return view;
    }

    @Override
    public void showInstructions(String instructions) {
        // onCreateView must have run first, because textViewInstructions is null until then.
        textViewInstructions.setText(instructions);
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new FillMedicationInstructionsModule())
                .inject(this);
    }

    @Override
    protected FillMedicationInstructionsContract.Router initRouter() {
        return new FillMedicationInstructionsRouter(getActivity());
    }
}
