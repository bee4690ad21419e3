/*
 * Shows a list of objects that is read from the local repository and refreshed from the server.
 * Each start, and each swipe-to-refresh, sends a GetObjectsCommand through server controller 0. A
 * successful result pushes a value into loaderSubject. The pipeline subscribed in onResume then
 * re-reads the objects on an IO thread and hands them to the adapter on the main thread. Tapping a
 * row opens the object's first action URL in a browser screen, after sending a message that
 * records the link.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrazo.reception.R;
import com.obrazo.reception.command.GetObjectsCommand;
import com.obrazo.reception.command.SendMessageCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.database.greeendao.ObjectAction;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.activity.BrowserActivity;
import com.obrazo.reception.ui.adapter.ObjectListRecyclerAdapter;
import com.obrazo.reception.ui.adapter.OnItemClickListener;
import com.obrazo.reception.ui.view.RecyclerViewDividerItemDecoration;

import commandexecutorservice.ServiceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public final class ObjectsFragment extends BaseServerControllerFragment {

    /**
     * Each value emitted here causes one re-read of the objects from the repository. The value
     * itself is ignored.
     */
    private Subject<Boolean> loaderSubject = PublishSubject.create();
    // UI
    private RecyclerView recyclerView;
    private ObjectListRecyclerAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    public static ObjectsFragment newInstance() {
        return new ObjectsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listeners are set here and removed in onStop, so they only act while the fragment is
        // started.
        swipeRefreshLayout.setOnRefreshListener(this::getObjects);
        adapter.setItemClickListener(objectsClickListener);
        // This starts a server fetch on every start. Meanwhile the initial repository read from
        // onResume shows what is already stored.
        getObjects();
    }


    @Override
    public void onStop() {
        super.onStop();
        swipeRefreshLayout.setOnRefreshListener(null);
        adapter.setItemClickListener(null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is only set after onCreateView. This also
        // runs before onStart, which uses swipeRefreshLayout and adapter.
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // startWith(true) makes one repository read happen at once. Each later loaderSubject value
        // triggers another. The read runs on the IO scheduler because the flatMap comes after
        // observeOn(Schedulers.io()). Only the adapter update switches back to the main thread.
        disposables.add(loaderSubject
                .startWith(true)
                .observeOn(Schedulers.io())
                .flatMap(aBoolean -> Observable.just(ObrazoCore.getInstance().getRepository().getObjects()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadFinished,
                        throwable -> LOG.trace("error in during of loading objects", throwable)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_objects, container, false);
    }

    // //////////////////////// Private methods //////////////////////////

    private void initViews() {
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));

        // The adapter starts empty and is filled only by onLoadFinished.
        adapter = new ObjectListRecyclerAdapter(getContext(),new ArrayList<>(),null);
        recyclerView = getView().findViewById(R.id.itemsRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getContext(), R.drawable.line_divider_alarms_list));
    }

    private void getObjects() {
        // Controller 0 is the only controller this fragment adds, in initServerControllers.
        getServerController(0).startRequest(() -> getServerController(0).getServiceHelper().getRequest(GetObjectsCommand.class.getName(),
                GetObjectsCommand.prepareParameters()));

    }

    @Override
    public void initServerControllers(Bundle savedInstanceState) {
        addServerController(new ServerController(getActivity(), ObrazoCore.getInstance().getServiceHelper(),
                getParentFragmentManager(), 0, this) {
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

    private void showSwipeProgress(boolean show) {
        // Posting runs setRefreshing on the view's message queue, so the progress callbacks may
        // call this from any thread.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(show));
    }

    @Override
    public void onServiceResult(final long requestId, final Intent intent, final int resultCode, final Bundle data, final long nestedRequestId) {
        super.onServiceResult(requestId, intent, resultCode, data, nestedRequestId);

        // Results for other commands are ignored here.
        if (TextUtils.equals(GetObjectsCommand.class.getName(), intent.getAction())) {
            // The request is ended before the result code is checked, so it closes on success, on
            // failure and on any other code.
            getServerController(0).endRequest();
            switch (resultCode) {
                case 0:
                    // A success carries no list. The objects are re-read from the repository
                    // through loaderSubject.
                    loaderSubject.onNext(true);
                    break;
                case -1:
                    getServerController(0).handleServerError(data, getString(R.string.failure_get_objects_error_code),
                            getString(R.string.failure_get_objects), getString(R.string.failure_parse_objects),
                            getString(R.string.failure_storage_objects));
                    break;
            }
        }
    }


    private void onLoadFinished(final List<com.obrazo.reception.storage.database.greeendao.Object> objects) {
        adapter.setObjects(objects);
    }


    private final OnItemClickListener objectsClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(final View view, final int position) {
            // The click position indexes the adapter's current list, which was last set by
            // onLoadFinished.
            com.obrazo.reception.storage.database.greeendao.Object object = adapter.getItem(position);

            final ServiceHelper serviceHelper = ObrazoCore.getInstance().getServiceHelper();
            List<ObjectAction> actions = object.getObjectActions();
            // Only the first action's URL is used. An object with no actions, or with a null or
            // empty URL, ignores the tap.
            String link = actions.isEmpty() ? null : actions.get(0).getUrl();
            if (TextUtils.isEmpty(link)) {
                return;
            }
            serviceHelper.getRequest(SendMessageCommand.class.getName(),
                    SendMessageCommand.prepareParameters(String.format("web:%s", link)), false, false);
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                link = "http://" + link;
            }
            LOG.trace("open browser link:"+link);
            if (!TextUtils.isEmpty(link)) {
                BrowserActivity.start(getActivity(), object.getTitle(), link, true);
            }
        }
    };
}
