package com.obrazo.reception.dosell.screens.configure_dosell.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseActivity;
import com.obrazo.reception.dosell.screens.configure_dosell.activity.di.ConfigDosellActivityModule;
import com.obrazo.reception.dosell.screens.configure_dosell.dosell.DosellConfigFragment;
import com.obrazo.reception.dosell.screens.configure_dosell.initial.InitialConfigDosellFragment;

/**
 * Configures the dispenser. The initial configuration (a dispenser without a patient) starts with
 * the patient and goes on to the dispenser's settings, then to the menu; opened from the menu, it
 * edits the dispenser's settings and goes back.
 */
public class ConfigDosellActivity extends DosellLoadBaseActivity<ConfigDosellContract.View, ConfigDosellViewState, ConfigDosellContract.Router, ConfigDosellContract.Presenter<ConfigDosellViewState>>
        implements ConfigDosellContract.View {

    private static final String EXTRA_INITIAL = ConfigDosellActivity.class.getCanonicalName() + ".extra.INITIAL";

    public static void start(Context context, boolean initial) {
        context.startActivity(new Intent(context, ConfigDosellActivity.class).putExtra(EXTRA_INITIAL, initial));
    }

    /**
     * True when this is the initial configuration of a dispenser without a patient.
     */
    public boolean isInitialConfiguration() {
        return getIntent().getBooleanExtra(EXTRA_INITIAL, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosell_container);
        getSupportActionBar().setTitle(R.string.dosell_configuration);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dosellContainer, isInitialConfiguration() ? new InitialConfigDosellFragment() : new DosellConfigFragment())
                    .commit();
        }
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.confirmConnectionLost();
        }
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ConfigDosellActivityModule())
                .inject(this);
    }

    @Override
    protected ConfigDosellContract.Router initRouter() {
        return new ConfigDosellRouter(this);
    }
}
