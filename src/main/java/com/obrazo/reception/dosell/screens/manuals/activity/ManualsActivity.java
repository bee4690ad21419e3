/*
 * Activity that hosts the manuals flow in the shared dispenser container layout and places the
 * manuals list fragment there on first creation. Dagger injects its presenter, and its router can
 * only finish the activity. A positive answer on the error dialog goes to the presenter, which
 * closes the whole activity after the dispenser link is lost.
 */
package com.obrazo.reception.dosell.screens.manuals.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseActivity;
import com.obrazo.reception.dosell.screens.manuals.activity.di.ManualsActivityModule;
import com.obrazo.reception.dosell.screens.manuals.main.ManualsFragment;

/**
 * Hosts the list of manuals and the manual opened from it.
 */
public class ManualsActivity extends DosellLoadBaseActivity<ManualsContract.View, ManualsViewState, ManualsContract.Router, ManualsContract.Presenter<ManualsViewState>>
        implements ManualsContract.View {

    /**
     * Uses a plain intent without extras, so the activity always opens on the list.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ManualsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosell_container);
        getSupportActionBar().setTitle(R.string.dosell_manuals);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragments, and adding again would stack a second list on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dosellContainer, new ManualsFragment())
                    .commit();
        }
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Answers on dialogs with other tags are ignored, so only the error dialog leads to
        // closing.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.confirmConnectionLost();
        }
    }

    @Override
    protected void initInjections() {
        // Each injection plugs a new module into the application component, so the presenter comes
        // straight from that module's provider.
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ManualsActivityModule())
                .inject(this);
    }

    @Override
    protected ManualsContract.Router initRouter() {
        return new ManualsRouter(this);
    }
}
