/*
 * Watches the dispenser's connection state while the configuration screen is shown and reports a
 * lost link as an error. When the user confirms that error, it disconnects, flags the workflow to
 * end and closes the screen. On attach it checks that flag first, so a screen shown again after
 * the workflow was ended closes at once without subscribing.
 */
package com.obrazo.reception.dosell.screens.configure_dosell.activity;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.common_interactor.DosellCommonInteractor;
import com.obrazo.reception.dosell.common_interactor.DosellWorkflowInteractor;
import com.obrazo.reception.dosell.repository.bluetooth.DosellState;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

/**
 * Closes the configuration when the workflow ends, and ends the workflow when the link to the
 * dispenser is lost.
 */
public class ConfigDosellPresenter<S extends ConfigDosellContract.ViewState>
        extends MVPBasePresenter<ConfigDosellContract.View, S, ConfigDosellContract.Router>
        implements ConfigDosellContract.Presenter<S> {

    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellCommonInteractor dosellCommonInteractor;
    private DosellWorkflowInteractor dosellWorkflowInteractor;

    public ConfigDosellPresenter(S viewState, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
                                 DosellCommonInteractor dosellCommonInteractor,
                                 DosellWorkflowInteractor dosellWorkflowInteractor) {
        super(viewState);
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.dosellCommonInteractor = dosellCommonInteractor;
        this.dosellWorkflowInteractor = dosellWorkflowInteractor;
    }

    @Override
    public void attachView(ConfigDosellContract.View view) {
        super.attachView(view);
        // Checked before subscribing, so a screen whose workflow has already been ended closes
        // instead of waiting for a state change.
        if (dosellWorkflowInteractor.isNeedFinishDosellWorkflowNow()) {
            if (isRouterAttached()) {
                getRouter().finish();
            }
            return;
        }
        // Only DOSELL_DISCONNECTED passes the filter, so other states are ignored. Each disconnect
        // that arrives while the view is attached shows the error again, and one that arrives
        // while the view is detached is dropped.
        viewLiveCompositeDisposable.add(dosellCommonInteractor.getDosellStateObservable()
                .filter(state -> state == DosellState.DOSELL_DISCONNECTED)
                .compose(rxSchedulers.getMainToMainTransformer())
                .subscribe(state -> {
                    if (isViewAttached()) {
                        getView().showError(resourceManager.getString(R.string.dosell_connection_lost));
                    }
                }));
    }

    @Override
    public void confirmConnectionLost() {
        // The flag is set before finishing, so any screen whose presenter checks it on attach, as
        // this one does, also closes.
        dosellCommonInteractor.disconnect();
        dosellWorkflowInteractor.needFinishDosellWorkflowNow(true);
        if (isRouterAttached()) {
            getRouter().finish();
        }
    }
}
