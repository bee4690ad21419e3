/*
 * Lists respondent groups as expandable rows with their respondents, read from the local
 * repository and refreshed from the server. Server controller 0 fetches the groups list and drives
 * the swipe-refresh spinner. Each group expansion starts a GetRespondentsCommand on the last
 * controller, or on a newly appended one, and that request shows a spinner inside the group's row.
 * Every successful result pushes into loaderSubject, which rebuilds a DataHolder on an IO thread
 * and passes it to the adapter. The number of controllers is saved with instance state and rebuilt
 * in initServerControllers. onActivityCreated then reattaches row spinners to the respondents
 * requests still running.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrazo.reception.R;
import com.obrazo.reception.command.GetRespondentGroupsCommand;
import com.obrazo.reception.command.GetRespondentsCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.obrazo.reception.storage.database.greeendao.RespondentGroup;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.activity.RespondentActivity;
import com.obrazo.reception.ui.adapter.OtherRespondentsGroupsAdapter;

import commandexecutorservice.CommandExecutorService;
import commandexecutorservice.ServiceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherRespondentFragments extends BaseServerControllerFragment {

    /**
     * This key holds how many server controllers existed when state was saved, so
     * initServerControllers can recreate the same number.
     */
    private static final String SERVER_CONTROLLERS_COUNT_KEY = "OtherRespondentFragments.SERVER_CONTROLLERS_COUNT_KEY";

    // Request Id`s
    private long requestRespondentsId = ServerController.NO_REQUEST;

    // State
    private boolean groupsRespondentsIsLoadingFirstTime = true;

    // Subjects
    private Subject<Boolean> loaderSubject = PublishSubject.create();

    // Other
    private Repository repository;

    // UI
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpandableListView groupsListView;


    // Adapters
    private OtherRespondentsGroupsAdapter groupsAdapter;

    public static OtherRespondentFragments newInstance() {
        return new OtherRespondentFragments();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        repository = ObrazoCore.getInstance().getRepository();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_other_respondents, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // A child row opens the respondent screen for that respondent's server id. Returning true
        // marks the click as handled.
        groupsListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {

            final Respondent respondent = (Respondent) groupsAdapter.getChild(groupPosition, childPosition);
            LOG.trace("onclick respondent in group; respondent.serverID:" + respondent.getServerId());
            RespondentActivity.start(getActivity(), respondent.getServerId());

            return true;
        });

        // Expanding a group asks the server for that group's respondents unless an identical
        // request is already pending.
        groupsListView.setOnGroupExpandListener(groupPosition -> {

            final RespondentGroup respondentGroup = (RespondentGroup) groupsAdapter.getGroup(groupPosition);

            if (respondentGroup == null) {
                LOG.trace("Unexpected situation, respondentGroup is null for groupPosition:" + groupPosition);
                return;
            }

            final ServiceHelper serviceHelper = ObrazoCore.getInstance().getServiceHelper();
            // The intent is only built to compare parameters with pending requests. The 0L request
            // id is not used to start anything here.
            final Intent request = serviceHelper.prepareIntent(GetRespondentsCommand.class.getName(),
                    GetRespondentsCommand.prepareParameters(respondentGroup.getServerId()),
                    0L, CommandExecutorService.class);

            // A null result means no identical request is pending, and addServerController only
            // starts a request in that case.
            addServerController(serviceHelper.getPendingRequestWithTheSameParameters(request), respondentGroup);
        });

        swipeRefreshLayout.setOnRefreshListener(this::getRespondentGroups);

        // If a groups request is already running, for example one kept across a configuration
        // change, no second one is sent.
        if (!getServerController(0).isRequestExecuting()) {
            getRespondentGroups();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        groupsListView.setOnChildClickListener(null);
        groupsListView.setOnGroupExpandListener(null);
        swipeRefreshLayout.setOnRefreshListener(null);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The repository is read on the IO scheduler because the flatMap follows
        // observeOn(Schedulers.io()). The result is delivered on the main thread. startWith(true)
        // gives one read as soon as the fragment resumes.
        disposables.add(loaderSubject
                .startWith(true)
                .observeOn(Schedulers.io())
                .flatMap(aBoolean -> Observable.just(loadRespondentGroupsFromDb()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadFinished,
                        throwable -> LOG.trace("error in during of loading respondent groups", throwable)));
    }


    private void getRespondentGroups() {
        getServerController(0).startRequest(()
                -> getServerController(0).getServiceHelper().getRequest(GetRespondentGroupsCommand.class.getName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // swipeRefreshLayout is only assigned in onCreateView, hence the null check.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // getServerControllersCount() includes any controllers appended for respondents requests,
        // so a restore rebuilds all of them.
        super.onSaveInstanceState(outState);
        // save server controllers count
        outState.putInt(SERVER_CONTROLLERS_COUNT_KEY, getServerControllersCount());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepare adapters
        groupsAdapter = new OtherRespondentsGroupsAdapter(
                getActivity(), new ArrayList<>(), new HashMap<>(), null
                , (group, requestId) -> {
            // The adapter calls this with a group and a request id. The controller that already
            // owns that id, if any, gets the group's row spinner.
            ServerController serverController = getServerControllerByRequestId(requestId);
            // take over ServerController if exist
            if (serverController == null) {
                // addServerController only acts on a null id. For a non-null id with no matching
                // controller, nothing is added, the lookup below stays null and no callback is
                // set.
                addServerController(requestId, group);
                serverController = getServerControllerByRequestId(requestId);
            }
            // set progress callback for this group
            if (serverController != null) {
                // The callback finds the row by the group's server id, so it keeps working while
                // rows are recycled.
                serverController.setProgressCallback(getRespondentsGroupCallback(group.getServerId()));
            }
        });
        // prepare list view
        groupsListView = getView().findViewById(R.id.groupsListView);
        groupsListView.setAdapter(groupsAdapter);

        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));

        // revive progress callback state
        if (savedInstanceState != null) {
            // After a restore, callbacks pointing at old rows are replaced. Any executing
            // respondents request gets a new callback, chosen by the group id stored in its
            // intent.
            for (int i = 0; i < getServerControllersCount(); i++) {
                ServerController serverController = getServerController(i);
                if (serverController.isRequestExecuting()) {
                    final Intent request = serverController.getServiceHelper().getIntent(serverController.getRequestId());
                    // Controller 0 runs the groups request, whose action does not match, so it
                    // keeps its swipe-refresh callback.
                    if (TextUtils.equals(request.getAction(), GetRespondentsCommand.class.getName())) {
                        final String respondentGroupId = request.getStringExtra(GetRespondentsCommand.EXTRA_VALUE_GROUP_ID);
                        if (!TextUtils.isEmpty(respondentGroupId)) {
                            serverController.setProgressCallback(getRespondentsGroupCallback(respondentGroupId));
                        }
                    }
                }
            }
        }
    }

    private void addServerController(Long requestId, RespondentGroup group) {
        // A non-null id means an identical request is already pending, so nothing is started.
        if (requestId == null) {
            // The last controller is reused when idle, otherwise a new one is appended. With the
            // default two controllers, a first expansion uses controller 1. If controller 1 is
            // busy, a second expansion adds controller 2. This leaves controller 0 for the groups
            // request.
            if (getLastServerController().isRequestExecuting()) {
                addServerController(new ServerController(getActivity(),
                        ObrazoCore.getInstance().getServiceHelper(),
                        getChildFragmentManager(), 0, this));
            }
            getLastServerController().setProgressCallback(getRespondentsGroupCallback(group.getServerId()));
            // The returned request id is stored so onServiceResult can find this controller
            // through getServerControllerByRequestId.
            getLastServerController().startRequest(() ->
                requestRespondentsId = getLastServerController().getServiceHelper().getRequest(GetRespondentsCommand.class.getName(),
                        GetRespondentsCommand.prepareParameters(group.getServerId())));
        }
    }

    private ServerController.ProgressCallback getRespondentsGroupCallback(final String respondentGroupId) {
        return new ServerController.ProgressCallback() {
            @Override
            public void showProgress() {
                super.showProgress();
                // The row is found by a tag equal to the group's server id. When that row is not
                // on screen the lookup gives null and the spinner change is skipped.
                final View view = groupsListView.findViewWithTag(respondentGroupId);
                if (view != null) {
                    ProgressBar progressBar = view.findViewById(R.id.progress_wheel);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideProgress() {
                super.hideProgress();
                final View view = groupsListView.findViewWithTag(respondentGroupId);
                if (view != null) {
                    ProgressBar progressBar = view.findViewById(R.id.progress_wheel);
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter receives the groups, the respondents keyed by each group's local id, and the
     * current user's respondent.
     */
    private void onLoadFinished(final DataHolder dataHolder) {
        groupsAdapter.setData(dataHolder.respondentGroups, dataHolder.respondents, dataHolder.respondent);
        // Expansion is posted so it runs after the list has taken the new data. It happens only on
        // the first load after the flag was set.
        groupsListView.post(() -> {
            if (groupsRespondentsIsLoadingFirstTime) {
                groupsRespondentsIsLoadingFirstTime = false;
                for (int i = 0; i < dataHolder.respondentGroups.size(); i++) {
                    final RespondentGroup group = dataHolder.respondentGroups.get(i);
                    // A null selected flag is treated as not selected.
                    if (group.getSelected() != null) {
                        if (group.getSelected()) {
                            groupsListView.expandGroup(i, false);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onServiceResult(final long requestId, final Intent intent, final int resultCode, final Bundle data,
                                final long nestedRequestId) {
        super.onServiceResult(requestId, intent, resultCode, data, nestedRequestId);

        // The emitted value only triggers a reload, so its content does not matter.
        boolean finished = true;

        // Get Respondent Groups
        if (TextUtils.equals(GetRespondentGroupsCommand.class.getName(), intent.getAction())) {
            // Groups requests always run on controller 0, started by getRespondentGroups.
            getServerController(0).endRequest();
            switch (resultCode) {
                case 0:
                    // After a successful groups fetch, the next load expands the selected groups
                    // again.
                    groupsRespondentsIsLoadingFirstTime = true;
                    loaderSubject.onNext(finished);
                    break;
                case -1:
                    getServerController(0).handleServerError(data, getString(R.string.failure_get_respondent_groups_error_code),
                            getString(R.string.failure_get_respondent_groups),
                            getString(R.string.failure_parse_get_respondent_groups),
                            getString(R.string.failure_storage_get_respondent_groups));
                    break;
            }
        }
        // Get Respondents
        else if (TextUtils.equals(GetRespondentsCommand.class.getName(), intent.getAction())) {
            // Respondents results are matched to their controller by request id. A result with no
            // matching controller is ignored.
            final ServerController serverController = getServerControllerByRequestId(requestId);
            if (serverController != null) {
                serverController.endRequest();

                switch (resultCode) {
                    case 0:
                        loaderSubject.onNext(finished);
                        break;
                    case -1:
                        serverController.handleServerError(data, getString(R.string.failure_get_respondents_error_code),
                                getString(R.string.failure_get_respondents),
                                getString(R.string.failure_parse_get_respondents),
                                getString(R.string.failure_storage_get_respondents));
                        break;
                }
            }
        }
    }

    private void showSwipeProgress(boolean show) {
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(show));
    }

    @Override
    public void initServerControllers(Bundle savedInstanceState) {
        addServerController(new ServerController(getActivity(), ObrazoCore.getInstance().getServiceHelper(),
                getChildFragmentManager(), 0, this,
                new ServerController.ProgressCallback() {
                    @Override
                    public void showProgress() {
                        super.showProgress();
                        showSwipeProgress(true);
                    }

                    @Override
                    public void hideProgress() {
                        showSwipeProgress(false);
                    }
                }));

        // The default is controller 0 plus one spare for respondents requests, so the first
        // expansion does not take over controller 0.
        int serverControllersCount = 2;

        if (savedInstanceState != null) {
            serverControllersCount = savedInstanceState.getInt(SERVER_CONTROLLERS_COUNT_KEY, serverControllersCount);
        }

        // Plain controllers are appended until the count equals the saved count, or the default of
        // two.
        while (getServerControllersCount() != serverControllersCount) {
            addServerController(new ServerController(getActivity(), ObrazoCore.getInstance().getServiceHelper(),
                    getChildFragmentManager(), 0, this));
        }

    }

    // //////////////////////// Private methods //////////////////////////

    private DataHolder loadRespondentGroupsFromDb() {
        // This runs on the IO thread inside the loaderSubject pipeline, never on the main thread.
        DataHolder holder = new DataHolder();
        // get groups
        holder.respondentGroups = ObrazoCore.getInstance().getRepository().getRespondentGroups();
        // get respondents by group
        for (RespondentGroup group : holder.respondentGroups) {
            // Each group's respondents are copied into a new list and stored under the group's
            // local id, not its server id.
            final List<Respondent> respondents = new ArrayList<>(repository.getRespondentsAssignedOnGroup(group.getId()));
            holder.respondents.put(group.getId(), respondents);
        }
        final String currentUserName = ObrazoCore.getInstance().getUserSettings().getUsername();
        // This looks up the respondent whose username matches the logged-in user's name from user
        // settings.
        holder.respondent = repository.getRespondentByUsername(currentUserName);
        return holder;
    }

    /**
     * Carries one repository snapshot from the IO thread to onLoadFinished. The respondents map
     * starts empty, and the other fields stay null until loadRespondentGroupsFromDb fills them.
     */
    private static final class DataHolder {
        private Respondent respondent;
        private List<RespondentGroup> respondentGroups;
        private HashMap<Long, List<Respondent>> respondents = new HashMap<>();
    }


}
