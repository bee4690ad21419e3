// Stand-in for com.strikersoft.mvp_template.MVPBaseActivity, part of an in-house MVP library of the
// larger program that can't be had here. Holds only the members this project's code uses.
package com.strikersoft.mvp_template;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

/**
 * An activity that is the view of its presenter. onCreate injects the presenter and builds the
 * router; the presenter has view and router from onStart to onStop.
 */
public abstract class MVPBaseActivity<V extends MVPBaseContract.View, S extends MVPBaseViewState & MVPBaseContract.ViewState, R extends MVPBaseContract.Router, P extends MVPBaseContract.Presenter<V, S, R>>
        extends AppCompatActivity implements MVPBaseContract.View {

    @Inject
    protected P presenter;

    /**
     * True from the moment this activity starts another one until it is started again, so that
     * onUserLeaveHint can tell its own navigation from the user leaving.
     */
    protected boolean startingActivity;

    private R router;

    /**
     * Sets {@link #presenter}, usually through the app's component.
     */
    protected abstract void initInjections();

    protected abstract R initRouter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initInjections();
        router = initRouter();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onStart() {
        super.onStart();
        startingActivity = false;
        presenter.attachRouter(router);
        presenter.attachView((V) this);
    }

    @Override
    protected void onStop() {
        presenter.detachView();
        presenter.detachRouter();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        startingActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }
}
