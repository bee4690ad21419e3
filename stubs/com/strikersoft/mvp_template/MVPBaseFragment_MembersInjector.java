// Stand-in for com.strikersoft.mvp_template.MVPBaseFragment_MembersInjector, the Dagger output of
// the in-house MVP library of the larger program that can't be had here.
package com.strikersoft.mvp_template;

/**
 * Sets the @Inject presenter field of an MVPBaseFragment.
 */
public final class MVPBaseFragment_MembersInjector {

    private MVPBaseFragment_MembersInjector() {
    }

    public static <V extends MVPBaseContract.View, S extends MVPBaseViewState & MVPBaseContract.ViewState, R extends MVPBaseContract.Router, P extends MVPBaseContract.Presenter<V, S, R>>
    void injectPresenter(MVPBaseFragment<V, S, R, P> instance, P presenter) {
        instance.presenter = presenter;
    }
}
