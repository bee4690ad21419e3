/*
 * Shows resources in a RecyclerView with pull-to-refresh. Each onStart and each swipe sends
 * GetResourcesCommand through controller 0, and the swipe spinner shows that controller's
 * progress. When the command returns a success code, a signal goes into loaderSubject. The
 * subscription made in onResume then reads the resources from the repository on an I/O thread and
 * gives them to the adapter on the main thread. That subscription lasts from onResume until the
 * base class clears the disposables in onPause, and the refresh listener lasts from onStart to
 * onStop.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrazo.reception.R;
import com.obrazo.reception.command.GetResourcesCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.database.greeendao.Resource;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.adapter.CallListRecyclerAdapter;
import com.obrazo.reception.ui.view.RecyclerViewDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public final class CallListFragment extends BaseServerControllerFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CallListRecyclerAdapter adapter;
    /**
     * Each value is a reload signal. A PublishSubject keeps nothing, so signals sent while the
     * fragment is paused are lost, but startWith in onResume triggers a load anyway.
     */
    private Subject<Boolean> loaderSubject = PublishSubject.create();

    public static CallListFragment newInstance() {
        return new CallListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base class has built the controllers and before onStart, which needs
        // swipeRefreshLayout.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        swipeRefreshLayout.setOnRefreshListener(this :: getCallList);
        // Every start asks the server again, in addition to the repository read made on resume.
        getCallList();
    }

    @Override
    public void onStop() {
        super.onStop();
        swipeRefreshLayout.setOnRefreshListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // startWith(true) makes each resume read the repository once at once; later reads are
        // triggered from onServiceResult. An error ends this subscription until the next onResume
        // subscribes again.
        disposables.add(loaderSubject.startWith(true)
                .observeOn(Schedulers.io())
                .flatMap(loadRequest -> Observable.just(ObrazoCore.getInstance().getRepository().getResources()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this :: onLoadFinished,
                        error -> LOG.trace("error in during of loading resources", error)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_list, container, false);
    }

    private void initViews() {
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));

        adapter = new CallListRecyclerAdapter(getContext(), new ArrayList<>());
        recyclerView = getView().findViewById(R.id.itemsRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getContext(), R.drawable.line_divider_alarms_list));
    }

    private void getCallList() {
        // The lambda gives startRequest the call that issues GetResourcesCommand with its prepared
        // parameters.
        getServerController(0).startRequest(() -> getServerController(0).getServiceHelper().getRequest(GetResourcesCommand.class.getName(), GetResourcesCommand.prepareParameters()));
    }

    @Override
    public void initServerControllers(Bundle savedInstanceState) {
        // The overrides route the controller's progress calls to the swipe spinner.
        addServerController(new ServerController(getActivity(), ObrazoCore.getInstance().getServiceHelper(), getParentFragmentManager(), 0, this) {
            @Override
            public void showProgress() {
                showSwipeProgress(true);
            }

            @Override
            public void hideProgress() {
                showSwipeProgress(false);
            }
        });
    }

    private void showSwipeProgress(boolean isShowProgress) {
        // Posting runs setRefreshing from the view's message queue on the main thread, whichever
        // thread calls this method.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(isShowProgress));
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(requestId, requestIntent, resultCode, resultData, nestedRequestId);
        // Results of other commands are ignored; any GetResourcesCommand result ends the request,
        // whatever its request id.
        if (TextUtils.equals(GetResourcesCommand.class.getName(), requestIntent.getAction())) {
            getServerController(0).endRequest();
            switch (resultCode) {
                // Code 0 only signals a reload; the onResume subscription reads the data itself
                // from the repository.
                case 0: {
                    loaderSubject.onNext(true);
                    break;
                }
                case -1:
                    // Code -1 passes the result bundle and four messages to the controller's error
                    // handling; any other code does nothing beyond ending the request.
                    getServerController(0).handleServerError(resultData,
                            getString(R.string.failure_get_resources_error_code),
                            getString(R.string.failure_get_resources),
                            getString(R.string.failure_parse_resources),
                            getString(R.string.failure_storage_resources));
                    break;
            }
        }
    }

    private void onLoadFinished(List<Resource> data) {
        // Gives the adapter the list read in the onResume chain.
        adapter.setResources(data);
    }
}
