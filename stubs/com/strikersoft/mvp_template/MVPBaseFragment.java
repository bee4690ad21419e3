// Stand-in for com.strikersoft.mvp_template.MVPBaseFragment, part of an in-house MVP library of the
// larger program that can't be had here. Holds only the members this project's code uses.
package com.strikersoft.mvp_template;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

/**
 * A fragment that is the view of its presenter. onCreate injects the presenter and builds the
 * router; the presenter has view and router from onStart to onStop.
 */
public abstract class MVPBaseFragment<V extends MVPBaseContract.View, S extends MVPBaseViewState & MVPBaseContract.ViewState, R extends MVPBaseContract.Router, P extends MVPBaseContract.Presenter<V, S, R>>
        extends Fragment implements MVPBaseContract.View {

    @Inject
    protected P presenter;

    private R router;

    /**
     * Sets {@link #presenter}, usually through the app's component.
     */
    protected abstract void initInjections();

    protected abstract R initRouter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initInjections();
        router = initRouter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onStart() {
        super.onStart();
        presenter.attachRouter(router);
        presenter.attachView((V) this);
    }

    @Override
    public void onStop() {
        presenter.detachView();
        presenter.detachRouter();
        super.onStop();
    }
}
