/*
 * Shows a static page of instructions. Subclasses supply a title and a text resource, and
 * onCreateView sets both once. The close button goes to the presenter, which asks the router to go
 * back. Injection and the router are set up here for the subclasses.
 */
package com.obrazo.reception.dosell.screens.instructions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.screens.instructions.di.InstructionsFragmentModule;
import com.strikersoft.mvp_template.MVPBaseFragment;

/**
 * A page of instructions; each subclass gives its title and text.
 */
public abstract class AbstractInstructionsFragment extends MVPBaseFragment<InstructionsContract.View, InstructionsViewState, InstructionsContract.Router, InstructionsContract.Presenter<InstructionsViewState>>
        implements InstructionsContract.View {

    /**
     * Must return a string resource id; TextView's setText overload that takes an int resolves it
     * to text.
     */
    @StringRes
    protected abstract int getInstructionsTitle();

    @StringRes
    protected abstract int getInstructions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instructions, container, false);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(getInstructionsTitle());
        ((TextView) view.findViewById(R.id.textViewInstructions)).setText(getInstructions());
        view.findViewById(R.id.buttonClose).setOnClickListener(v -> presenter.close());
        return view;
    }

    @Override
    protected void initInjections() {
        // Injects through the shared instructions module, so every page built on this class gets
        // the same presenter type.
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new InstructionsFragmentModule())
                .inject(this);
    }

    @Override
    protected InstructionsContract.Router initRouter() {
        // The router is built on the host activity and handles going back.
        return new InstructionsRouter(getActivity());
    }
}
