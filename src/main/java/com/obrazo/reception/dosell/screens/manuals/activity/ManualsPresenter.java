/*
 * Subscribes to the dispenser state stream when the view attaches, keeps only the disconnected
 * state and shows it as an error message. The user's confirmation of that message comes back
 * through confirmConnectionLost and becomes a router finish.
 */
package com.obrazo.reception.dosell.screens.manuals.activity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * Tells when the link to the dispenser is lost while the manuals are read, and then closes them.
 */
public class ManualsPresenter<S extends ManualsContract.ViewState>
        extends MVPBasePresenter<ManualsContract.View, S, ManualsContract.Router>
        implements ManualsContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private DosellCommonInteractor dosellCommonInteractor;
    private RxSchedulersAbs rxSchedulers;

    public ManualsPresenter(S viewState, MVPResourceManager resourceManager, DosellCommonInteractor dosellCommonInteractor,
                            RxSchedulersAbs rxSchedulers) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.rxSchedulers = rxSchedulers;
    }

    @Override
    public void attachView(ManualsContract.View view) {
        super.attachView(view);
        // Kept in the base class's view-lifetime disposable container; each attach adds one more
        // subscription.
        viewLiveCompositeDisposable.add(dosellCommonInteractor.getDosellStateObservable()
                .filter(state -> state == DosellState.DOSELL_DISCONNECTED)
                .compose(rxSchedulers.getMainToMainTransformer())
                .subscribe(state -> {
                    // Guards against a state arriving after the view has detached, in which case
                    // nothing is shown.
                    if (isViewAttached()) {
                        // Every disconnected state that the stream emits shows the message again,
                        // because repeats are not filtered out.
                        getView().showError(resourceManager.getString(R.string.dosell_connection_lost));
                    }
                }));
    }

    @Override
    public void confirmConnectionLost() {
        // Without an attached router, confirming does nothing and the activity stays open.
        if (isRouterAttached()) {
            getRouter().finish();
        }
    }
}
