/*
 * Drives the premium screen. On attach, a signed-out user is sent to login; otherwise the view
 * gets the user name and the presenter subscribes to the bus and the service helper. logout() asks
 * ServiceHelper for a LogoutCommand request and keeps its id in logoutRequestId, and the matching
 * service result clears that id, hides progress and ends the session. A bus PushEvent for a login
 * on another device or a revoked account also ends the session. endSession clears the local login
 * through LogoutHelper and then opens login when a router is attached.
 */
package com.obrazo.reception.dosell.screens.premium;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.R;
import com.obrazo.reception.command.LogoutCommand;
import com.obrazo.reception.core.Bus;
import com.obrazo.reception.dosell.screens.premium.interactor.DosellPremiumInteractor;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.ui.events.PushEvent;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.strikersoft.mvp_template.MVPBasePresenter;
import com.strikersoft.mvp_template.MVPResourceManager;

import commandexecutorservice.ServiceHelper;

/**
 * The signed-in user's account: logging out tells the server (LogoutCommand) and then logs out
 * here; a push that ends the session (signed in elsewhere, account revoked) logs out too.
 */
public class DosellPremiumPresenter<S extends DosellPremiumContract.ViewState>
        extends MVPBasePresenter<DosellPremiumContract.View, S, DosellPremiumContract.Router>
        implements DosellPremiumContract.Presenter<S>, Bus.OnBusEventListener, ServiceHelper.OnServiceResultListener {

    /**
     * Sentinel for no pending logout request; logout, attachView and onServiceResult all compare
     * logoutRequestId against it.
     */
    private static final long NO_REQUEST = -1;

    private Bus bus;
    private ServiceHelper serviceHelper;
    private UserSettings userSettings;
    private LogoutHelper logoutHelper;
    private MVPResourceManager resourceManager;
    private RxSchedulersAbs rxSchedulers;
    private DosellPremiumInteractor interactor;
    /**
     * Id of the pending logout request, or NO_REQUEST. It survives detachView, so a view attached
     * while the request runs gets the progress again, and it blocks a second logout until the
     * result arrives.
     */
    private long logoutRequestId = NO_REQUEST;

    public DosellPremiumPresenter(S viewState, Bus bus, ServiceHelper serviceHelper, UserSettings userSettings,
                                  LogoutHelper logoutHelper, MVPResourceManager resourceManager, RxSchedulersAbs rxSchedulers,
                                  DosellPremiumInteractor interactor) {
        super(viewState);
        this.bus = bus;
        this.serviceHelper = serviceHelper;
        this.userSettings = userSettings;
        this.logoutHelper = logoutHelper;
        this.resourceManager = resourceManager;
        this.rxSchedulers = rxSchedulers;
        this.interactor = interactor;
    }

    @Override
    public void attachView(DosellPremiumContract.View view) {
        super.attachView(view);
        // A signed-out user leaves for login before any listener is added, so in that case this
        // presenter gets no bus or service events.
        if (!userSettings.isLoginOn()) {
            if (isRouterAttached()) {
                getRouter().openLogin();
            }
            return;
        }
        view.showUserName(interactor.getUserName());
        bus.addListener(this);
        serviceHelper.addListener(this);
        // Shows progress again on a newly attached view while a logout request is still pending.
        if (logoutRequestId != NO_REQUEST) {
            view.showProgress(resourceManager.getString(R.string.loading_progress));
        }
    }

    @Override
    public void detachView() {
        // Listeners come off before the base detach, so no bus or service event reaches this
        // presenter after it has let go of its view.
        bus.removeListener(this);
        serviceHelper.removeListener(this);
        super.detachView();
    }

    @Override
    public void logout() {
        // A second call while a request is pending, or a call with no view, does nothing, so at
        // most one LogoutCommand id is tracked at a time.
        if (logoutRequestId != NO_REQUEST || !isViewAttached()) {
            return;
        }
        getView().showProgress(resourceManager.getString(R.string.loading_progress));
        // The id returned for the LogoutCommand request is kept so onServiceResult can pick out
        // its answer among all service results.
        logoutRequestId = serviceHelper.getRequest(LogoutCommand.class.getName());
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        // The session ends here whatever the server answers, as in the main screen's logout.
        if (requestId == logoutRequestId && TextUtils.equals(LogoutCommand.class.getName(), requestIntent.getAction())) {
            // The id is cleared before ending the session, so a later logout is not blocked by a
            // finished request.
            logoutRequestId = NO_REQUEST;
            if (isViewAttached()) {
                getView().hideProgress();
            }
            endSession();
        }
    }

    @Override
    public void onBusEvent(Object event) {
        if (event instanceof PushEvent) {
            PushEvent.Action action = ((PushEvent) event).action;
            // Only these two push actions end the session; every other PushEvent action and every
            // other bus event is ignored.
            if (action == PushEvent.Action.LOGGED_IN_ON_OTHER_DEVICE || action == PushEvent.Action.ACCOUNT_REVOKED) {
                endSession();
            }
        }
    }

    /**
     * Clears the local login through LogoutHelper, then leaves for the login screen; with no
     * router attached the login is still cleared but the screen stays.
     */
    private void endSession() {
        logoutHelper.logout();
        if (isRouterAttached()) {
            getRouter().openLogin();
        }
    }
}
