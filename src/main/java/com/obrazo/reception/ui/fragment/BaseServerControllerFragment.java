/*
 * Base fragment that keeps a list of ServerController objects and passes its lifecycle on to them.
 * onActivityCreated builds the list through initServerControllers and then passes onCreate to each
 * one, while onPause, onResume and onSaveInstanceState go to the controllers in list order. It
 * logs each lifecycle step and each service result, and clears the shared CompositeDisposable in
 * onPause so that subscriptions added in onResume end when the fragment pauses. Subclasses
 * override initServerControllers to supply their own controllers and look them up by index or by
 * request id.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.ui.ServerController;

import commandexecutorservice.ServiceHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class BaseServerControllerFragment extends Fragment implements ServiceHelper.OnServiceResultListener {
    /**
     * Assigned in onCreate from the runtime class, so a subclass logs under its own name; every
     * later callback writes through it.
     */
    protected ObrazoLogger LOG;
    private ArrayList<ServerController> serverControllers = new ArrayList<ServerController>();
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True only between onResume and onSaveInstanceState, the window in which committing a
     * fragment transaction does not fail for state loss.
     */
    protected boolean canDoFragmentTransaction = false;

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("onStart");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG = ObrazoLogger.getLogger(getClass());
        LOG.trace("onCreate");
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.trace("onStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.trace("onActivityCreated");
        // The controllers must exist before the loop below gives them the saved state; a subclass
        // that overrides initServerControllers replaces the default single controller.
        initServerControllers(savedInstanceState);
        for (ServerController sc : serverControllers)
            sc.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.trace("onPause");
        // clear disposes the current subscriptions but leaves the container usable, so subclasses
        // can add new ones on the next onResume.
        disposables.clear();
        for (ServerController sc : serverControllers)
            sc.onPause();
        // cancelPendingInputEvents exists only from API 19 (KITKAT), and there is no view once it
        // has been destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getView() != null) {
            getView().cancelPendingInputEvents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("onResume");
        canDoFragmentTransaction = true;
        for (ServerController sc : serverControllers)
            sc.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.trace("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("onDestroyView");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LOG.trace("onSaveInstanceState");
        canDoFragmentTransaction = false;
        for (ServerController sc : serverControllers)
            sc.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        LOG.trace("onServiceResult,"
                + "requestId:" + requestId
                + "requestIntent.action:" + requestIntent.getAction()
                + ",resultCode:" + resultCode +
                ",nestedRequestId:" + nestedRequestId);
    }

    protected void initServerControllers(Bundle savedInstanceState) {
        // By default there is a single controller at index 0, and it reports results back to this
        // fragment.
        addServerController(new ServerController(getActivity(), ObrazoCore.getInstance().getServiceHelper(), getParentFragmentManager(), 0, this));
    }

    public ServerController getServerController(int index) {
        return serverControllers.get(index);
    }

    public ServerController getLastServerController() {
        // Throws IndexOutOfBoundsException when no controller has been added.
        return serverControllers.get(serverControllers.size() - 1);
    }

    public ServerController getServerControllerByRequestId(long requestId) {
        // Returns the first controller whose current request id matches, or null if none does.
        for (ServerController sc : serverControllers)
            if (sc.getRequestId() == requestId) {
                return sc;
            }
        return null;
    }

    protected void addServerController(ServerController sc) {
        serverControllers.add(sc);
        // The postfix is the controller's position in the list (0 for the first), which keeps the
        // request-id keys of several controllers apart.
        sc.setRequestIdKeyWithPostfix(serverControllers.size() - 1);
    }

    public int getServerControllersCount() {
        return serverControllers.size();
    }
}
