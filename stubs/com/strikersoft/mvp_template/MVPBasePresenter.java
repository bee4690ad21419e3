// Stand-in for com.strikersoft.mvp_template.MVPBasePresenter, part of an in-house MVP library of the
// larger program that can't be had here. Holds only the members this project's code uses.
package com.strikersoft.mvp_template;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Keeps the view state, the attached view and router, and the subscriptions that live as long as
 * the view is attached.
 */
public abstract class MVPBasePresenter<V extends MVPBaseContract.View, S extends MVPBaseContract.ViewState, R extends MVPBaseContract.Router>
        implements MVPBaseContract.Presenter<V, S, R> {

    /**
     * Cleared on detachView, so nothing added here outlives the attached view.
     */
    protected CompositeDisposable viewLiveCompositeDisposable = new CompositeDisposable();

    private final S viewState;
    private V view;
    private R router;
    private boolean created;

    public MVPBasePresenter(S viewState) {
        this.viewState = viewState;
    }

    public S getViewState() {
        return viewState;
    }

    @Override
    public void attachView(V view) {
        this.view = view;
        if (!created) {
            created = true;
            onPresenterCreated();
        }
    }

    @Override
    public void detachView() {
        viewLiveCompositeDisposable.clear();
        view = null;
    }

    @Override
    public void attachRouter(R router) {
        this.router = router;
    }

    @Override
    public void detachRouter() {
        router = null;
    }

    @Override
    public void onPresenterCreated() {
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }

    public boolean isRouterAttached() {
        return router != null;
    }

    public R getRouter() {
        return router;
    }
}
