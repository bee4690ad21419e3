/*
 * Starts and hosts the dispenser connection flow in one container, first showing ConnectFragment;
 * later screens are stacked in that container by the fragments' routers. Back and Up are both sent
 * to the presenter, which disconnects and then pops a screen or closes the activity.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseActivity;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.di.ConnectToDosellActivityModule;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.ConnectFragment;

/**
 * Hosts the connect screen, its instructions and the two connect-confirm screens.
 */
public class ConnectToDosellActivity extends DosellLoadBaseActivity<ConnectToDosellContract.View, ConnectToDosellViewState, ConnectToDosellContract.Router, ConnectToDosellContract.Presenter<ConnectToDosellViewState>>
        implements ConnectToDosellContract.View {

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ConnectToDosellActivity.class);
        // Starting an activity from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosell_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores its fragments, so adding ConnectFragment
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dosellContainer, new ConnectFragment())
                    .commit();
        }
    }

    /**
     * The default handling is skipped so that every back press disconnects before navigating.
     */
    @Override
    public void onBackPressed() {
        presenter.backPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        presenter.backPressed();
        // Returning true marks Up as handled.
        return true;
    }

    @Override
    protected void initInjections() {
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ConnectToDosellActivityModule())
                .inject(this);
    }

    @Override
    protected ConnectToDosellContract.Router initRouter() {
        return new ConnectToDosellRouter(this);
    }
}
