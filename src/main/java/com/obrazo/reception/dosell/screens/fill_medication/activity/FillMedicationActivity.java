/*
 * Activity running the fill-medication flow. Its public callbacks forward the operation choice, an
 * entered last-sachet date and step completions to the presenter. The presenter then swaps the
 * next step fragment in through FillMedicationRouter or finishes the activity. A positive answer
 * on the error dialog reports a lost connection so the presenter can end the workflow.
 */
package com.obrazo.reception.dosell.screens.fill_medication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseActivity;
import com.obrazo.reception.dosell.screens.fill_medication.activity.di.FillMedicationModule;
import com.obrazo.reception.dosell.screens.fill_medication.select_operation.FMSelectOperationFragment;

/**
 * Hosts the select-operation screen and then the steps of the chosen operation. The step screens'
 * routers report here.
 */
public class FillMedicationActivity extends DosellLoadBaseActivity<FillMedicationContract.View, FillMedicationViewState, FillMedicationContract.Router, FillMedicationContract.Presenter<FillMedicationViewState>>
        implements FillMedicationContract.View {

    /**
     * Starts the activity with no extras; a fresh start opens on the operation selection screen.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FillMedicationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosell_container);
        // After recreation the fragment manager restores the current fragment by itself, and
        // adding it again would put a second fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dosellContainer, new FMSelectOperationFragment())
                    .commit();
        }
    }

    public void onOperationSelected(int operation) {
        presenter.selectOperation(operation);
    }

    /**
     * The date is stored before stepDone so the step opened next already receives it.
     */
    public void onLastSatchetDateEntered(long lastSatchetDate) {
        presenter.setLastSatchetDate(lastSatchetDate);
        presenter.stepDone();
    }

    public void onStepDone() {
        presenter.stepDone();
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Only the error dialog's tag ends the flow; positive answers on dialogs with other tags
        // are ignored here.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.confirmConnectionLost();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new FillMedicationModule())
                .inject(this);
    }

    @Override
    protected FillMedicationContract.Router initRouter() {
        return new FillMedicationRouter(this);
    }
}
