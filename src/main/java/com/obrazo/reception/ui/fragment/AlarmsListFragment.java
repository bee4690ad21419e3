/*
 * Shows one tab of alarms, read from the local repository and ordered by the sort type and
 * direction stored in the user settings. Every load goes through loaderSubject: resuming, a sort
 * choice, or the result of a get-alarms, push-alarm or remove-alarm command triggers AlarmsLoader
 * on an io thread. AlarmsLoader sorts the alarms with the shared AlarmComparator and hands them
 * back to onLoadFinished on the main thread. Pull-to-refresh sends a get-alarms request through
 * server controller 0, whose progress callbacks drive the swipe indicator. The tab with assigned,
 * not-responded and own alarms groups them by category under section headers.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.business.OperatingMode;
import com.obrazo.reception.command.GetAlarmsCommand;
import com.obrazo.reception.command.HandlePushAlarmCommand;
import com.obrazo.reception.command.RemoveAlarmCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.SortType;
import com.obrazo.reception.model.UnlockSetting;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.activity.AlarmActivity;
import com.obrazo.reception.ui.activity.MainActivity;
import com.obrazo.reception.ui.adapter.AlarmsFragmentPagerAdapter;
import com.obrazo.reception.ui.adapter.AlarmsRecyclerAdapter;
import com.obrazo.reception.ui.adapter.ListSectionedAdapter;
import com.obrazo.reception.ui.dialog.ScanningBeaconDialogFragment;
import com.obrazo.reception.ui.dialog.SortOptionsDialogFragment;
import com.obrazo.reception.ui.view.RecyclerViewDividerItemDecoration;

import commandexecutorservice.ServiceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to display alarms list
 * <p>
 * Use the {@link AlarmsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class AlarmsListFragment extends BaseServerControllerFragment implements ServiceHelper.OnServiceResultListener,
        SortOptionsDialogFragment.OnSortOptionsDialogListener {

    /**
     * Argument key under which newInstance stores the tab and onCreate reads it back.
     */
    public static final String ALARM_TAB = "ALARM_TAB";
    /**
     * Matched case-insensitively against the ALARMLISTALLOWSORT setting; only this value hides the
     * sort menu item.
     */
    public static final String FALSE = "false";
    private UserSettings userSettings;
    private AlarmsRecyclerAdapter alarmsRecyclerAdapter;
    private RecyclerView recyclerView;
    private ListSectionedAdapter listSectionedRecyclerAdapter;
    /**
     * Attached in onStart and detached in onStop, so taps only open alarms while the fragment is
     * visible.
     */
    private final AlarmsRecyclerAdapter.OnAlarmItemClickListener alarmsClickListener = new AlarmsRecyclerAdapter.OnAlarmItemClickListener() {

        @Override
        public void onItemClick(Alarm alarm) {
            // In Room mode the detail screen opens directly, whatever the unlock setting says.
            if(BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
                AlarmActivity.start(getActivity(), alarm.getId());
            }
            else {
                // With a shared key the fragment does not open the alarm itself; it posts an
                // OpenAlarmDetails request with the alarm id on the core bus. With NotAllowed a
                // tap does nothing.
                UnlockSetting unlockSetting = BusinessLogicRules.getUnlockSetting();
                if(unlockSetting.getMode() == UnlockSetting.UnlockMode.SharedKey) {
                    MainActivity.ActionCanRequireUnlockData data = new MainActivity.ActionCanRequireUnlockData(MainActivity.ActionCanRequireUnlock.OpenAlarmDetails, alarm.getId());
                    ObrazoCore.getInstance().getBus().post(data);

                }
                else if(unlockSetting.getMode() != UnlockSetting.UnlockMode.NotAllowed) {
                    // Reached for every unlock mode other than SharedKey and NotAllowed.
                    AlarmActivity.start(getActivity(), alarm.getId());
                }
            }
        }
    };
    private Repository repository;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null means the fragment shows all alarms; AlarmsLoader then reads every alarm, and no
     * section headers are used.
     */
    private AlarmsFragmentPagerAdapter.AlarmsTab alarmsTab;
    /**
     * One instance is reused for every load; AlarmsLoader sets its direction and sort type from
     * the user settings before each sort.
     */
    private AlarmComparator alarmComparator = new AlarmComparator();

    private static final String TAG_SORT_OPTIONS_DIALOG = "TAG_SORT_OPTIONS_DIALOG";
    /**
     * Each onNext(true) requests a reload. A PublishSubject does not replay, so values sent while
     * nothing is subscribed are dropped.
     */
    private Subject<Boolean> loaderSubject = PublishSubject.create();

    public AlarmsListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the bare constructor, because onCreate reads the tab from the
     * arguments and would fail on a fragment without them.
     */
    public static AlarmsListFragment newInstance(AlarmsFragmentPagerAdapter.AlarmsTab alarmsTab) {
        AlarmsListFragment fragment = new AlarmsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ALARM_TAB, alarmsTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deactivated alarms are dated by their deactivation time and all others by the server alarm
     * time; either may be null, which the comparator orders separately.
     */
    private Date getAlarmDate(Alarm alarm){
        AlarmCategory alarmCategory = AlarmCategory.fromInteger(alarm.getCategory());

        if(alarmCategory  == AlarmCategory.AlarmDeactivated){
            return alarm.getDeactivatedAlarmTime();
        }
        return  alarm.getServerAlarmTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments set by newInstance are kept by the framework, so the tab is restored after
        // recreation too.
        alarmsTab = (AlarmsFragmentPagerAdapter.AlarmsTab) getArguments().get(ALARM_TAB);
        repository = ObrazoCore.getInstance().getRepository();
        setHasOptionsMenu(true);
        userSettings = ObrazoCore.getInstance().getUserSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarms_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onStart, which relies on swipeRefreshLayout and alarmsRecyclerAdapter being
        // set here.
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running refresh animation so a paused screen does not keep spinning.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        // A reload sent while the fragment was paused was dropped by the subject, and startWith
        // covers it here. If a load throws, the error handler only logs it and the stream ends, so
        // no reload happens again until the next resume subscribes anew.
        super.onResume();
            // startWith(true) forces a load on every resume. Each later loaderSubject.onNext
            // triggers a reload, and the result is delivered on the main thread. observeOn moves
            // every load, the initial one and those of later onNext calls, to the io thread.
            disposables.add(
                            loaderSubject.
                                    startWith(true)
                                    .doOnNext(alarms -> LOG.trace("loaderSubject start"))
                                    .doOnDispose(() -> LOG.trace("loaderSubject dispose"))
                                    .doOnComplete(() -> LOG.trace("loaderSubject onComplete"))
                                    .observeOn(Schedulers.io())
                                    .flatMap(x -> Observable.just(new AlarmsLoader(alarmsTab, repository, alarmComparator, userSettings).getData()))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe( alarms -> onLoadFinished(alarms),
                                            throwable -> LOG.trace("error in during of loading alarms", throwable))
            );
        }

    @Override
    public void onStart() {
        super.onStart();
        // Pull-to-refresh asks the server for alarms; the list itself is only reloaded when the
        // command's result reaches onServiceResult.
        swipeRefreshLayout.setOnRefreshListener(() -> getAlarms());
        alarmsRecyclerAdapter.setItemClickListener(alarmsClickListener);
        // A sort dialog restored by the child fragment manager after recreation carries no
        // listener, so it is looked up by tag and reattached.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_SORT_OPTIONS_DIALOG);
        if(fragment != null){
            ((SortOptionsDialogFragment)fragment).setSortOptionsDialogListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the listeners set in onStart so no refresh, click or sort callback reaches a
        // stopped fragment.
        swipeRefreshLayout.setOnRefreshListener(null);
        alarmsRecyclerAdapter.setItemClickListener(null);
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_SORT_OPTIONS_DIALOG);
        if(fragment != null){
            ((SortOptionsDialogFragment)fragment).setSortOptionsDialogListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void getAlarms() {
        // Request id 0 matches the controller registered in initServerControllers; the request
        // itself is built lazily inside startRequest.
        getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                .getRequest(GetAlarmsCommand.class.getName(), GetAlarmsCommand.prepareParameters()));
    }

    private void showSwipeProgress(boolean show) {
        // Posting queues the change on the view's message queue, so it runs on the UI thread even
        // when the controller calls from elsewhere.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(show));
    }

    private void initViews() {
        // Uses getView(), so this can only run after onCreateView has inflated the layout.
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));


        alarmsRecyclerAdapter = new AlarmsRecyclerAdapter(getContext(), new ArrayList<>(), null);
        // Only the grouped tab wraps the plain adapter in a sectioned one; for the other tabs
        // listSectionedRecyclerAdapter stays null.
        if (alarmsTab != null && alarmsTab == AlarmsFragmentPagerAdapter.AlarmsTab.TabAlarmMyAndNotResponded) {
            listSectionedRecyclerAdapter = new ListSectionedAdapter(getContext(), R.layout.respondent_list_section, R.id.section_text, alarmsRecyclerAdapter);

        }
        // Initialize recycler view
        recyclerView = getView().findViewById(R.id.itemsRecyclerView);

        // Picks the sectioned or plain adapter by the same tab check that onLoadFinished uses to
        // decide whether to set sections.
        recyclerView.setAdapter(getRecycleViewAdapter());
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getContext(), R.drawable.line_divider_alarms_list));
    }

    @Override
    public void onServiceResult(long requestId, Intent intent, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(requestId, intent, resultCode, resultData, nestedRequestId);
        // Results are told apart by the command class name carried as the intent action.
        if (TextUtils.equals(GetAlarmsCommand.class.getName(), intent.getAction())) {
            // -1: error, 0: success
            if (resultCode == -1) {
                // Errors are only reported for the request this controller last started, so a
                // failed result of another request shows no message.
                if (requestId == getServerController(0).getRequestId()) {
                    getServerController(0).handleServerError(resultData,
                            getString(R.string.failure_get_alarms_error_code),
                            getString(R.string.failure_get_alarms),
                            getString(R.string.failure_parse_get_alarms),
                            getString(R.string.failure_storage_get_alarms));
                }
            }
            else if (resultCode == 0){
                // On success the repository is read again, so the list reflects the alarms now
                // stored.
                loaderSubject.onNext(true);
            }
            // Ends the request for every result code of this command, so the refresh state is
            // closed on both error and success.
            getServerController(0).endRequest();
        } else if (TextUtils.equals(HandlePushAlarmCommand.class.getName(), intent.getAction())) {
            // Push alarms and removals trigger a reload directly, with no request id check.
            loaderSubject.onNext(true);
        }
        else if (TextUtils.equals(RemoveAlarmCommand.class.getName(), intent.getAction())){
                loaderSubject.onNext(true);
        }
    }

    private void onLoadFinished(List<Alarm> alarms) {
        LOG.trace("onLoadFinished, size:" + alarms.size());
        // The loader has already ordered this list as assigned, then not responded, then own
        // alarms, so each section starts where its category first appears.
        if (alarmsTab != null && alarmsTab == AlarmsFragmentPagerAdapter.AlarmsTab.TabAlarmMyAndNotResponded) {
            alarmsRecyclerAdapter.setAlarmsList(alarms);

            List<ListSectionedAdapter.Section> sectionList = new ArrayList<>();

            // For example, with categories [Assigned, Assigned, NotResponded, My] the three
            // indexes are 0, 2 and 3. A category with no alarms gives -1 and gets no header.
            int sectionForAssignedAlarms = getIndexOfFirstAlarmWithCategory(alarms, AlarmCategory.AlarmAssigned);
            int sectionForNotRespondedAlarms = getIndexOfFirstAlarmWithCategory(alarms, AlarmCategory.AlarmNotResponded);
            int sectionForMyAlarms = getIndexOfFirstAlarmWithCategory(alarms, AlarmCategory.AlarmMyResponsibility);

            if (sectionForAssignedAlarms >= 0) {
                sectionList.add(new ListSectionedAdapter.Section(sectionForAssignedAlarms, getString(R.string.alarms_assigned), ContextCompat.getColor(getContext(), R.color.primary_assigned_alarm_5)));
            }

            if (sectionForNotRespondedAlarms >= 0) {
                sectionList.add(new ListSectionedAdapter.Section(sectionForNotRespondedAlarms, getString(R.string.alarms_not_responded), ContextCompat.getColor(getContext(), R.color.primary_not_responded_alarm_5)));
            }

            if (sectionForMyAlarms >= 0) {
                sectionList.add(new ListSectionedAdapter.Section(sectionForMyAlarms, getString(R.string.alarms_my), ContextCompat.getColor(getContext(), R.color.primary_my_alarm_5)));
            }

            // Sections are set after the list, so their start positions refer to the alarms just
            // given to the wrapped adapter.
            listSectionedRecyclerAdapter.setSections(sectionList.toArray(new ListSectionedAdapter.Section[sectionList.size()]));
        } else {
            alarmsRecyclerAdapter.setAlarmsList(alarms);
        }
    }

    /**
     * Linear scan that returns the position of the first alarm whose stored category equals the
     * category's integer value, or -1 if none matches, including on an empty list.
     */
    private int getIndexOfFirstAlarmWithCategory(List<Alarm> alarms, AlarmCategory category) {
        int categoryValue = category.getValue();
        for (int i = 0; i < alarms.size(); ++i) {
            Alarm alarm = alarms.get(i);
            if (alarm.getCategory() == categoryValue) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called once from initViews; the tab does not change for the life of the fragment.
     */
    private RecyclerView.Adapter getRecycleViewAdapter() {
        if (alarmsTab != null && alarmsTab == AlarmsFragmentPagerAdapter.AlarmsTab.TabAlarmMyAndNotResponded) {
            return listSectionedRecyclerAdapter;
        } else {
            return alarmsRecyclerAdapter;
        }
    }

    @Override
    public void initServerControllers(Bundle savedInstanceState) {
        // Registered with id 0, the id every getServerController(0) call in this fragment relies
        // on. Its progress callbacks show and hide the pull-to-refresh indicator.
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

    @Override
    public void onSelectionOption(int sortType, boolean asc, String tag) {
        // Only the dialog opened from this fragment's sort menu item is handled.
        if (TextUtils.equals(tag,  AlarmsListFragment.TAG_SORT_OPTIONS_DIALOG)) {
            // AlarmsLoader reads these settings at the start of each load, so the reload below
            // already sorts with the new choice.
            userSettings.saveSortOrderAsc(asc);
            userSettings.saveSelectedSortType(sortType);
            ObrazoCore.getInstance().getUserSettings().saveSelectedSortType(sortType);
            loaderSubject.onNext(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // In Room mode no menu is inflated, so sorting and beacon scanning are not offered.
        if (BusinessLogicRules.getSupportedOperatingMode() != OperatingMode.Room) {
            inflater.inflate(R.menu.menu_alarm_list, menu);
            AppSetting sortByAscAllowedSetting = userSettings.getAppSetting("ALARMLISTALLOWSORT");
            // A missing setting or a null default value keeps the sort item.
            if (sortByAscAllowedSetting != null && sortByAscAllowedSetting.getDefaultValue() != null && sortByAscAllowedSetting.getDefaultValue().equalsIgnoreCase(FALSE)) {
                menu.removeItem(R.id.menu_sort);
            }
            // TextUtils.isEmpty treats null as empty, so with no beacon UUID configured the scan
            // item is removed.
            if (TextUtils.isEmpty(BusinessLogicRules.getBeaconUUID())) {
                menu.removeItem(R.id.menu_scan_beacon);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort: {
                onSortMenuItemSelected();
                return true;
            }
            case R.id.menu_scan_beacon: {
                onScanBeaconMenuItemSelected();
                return true;
            }
        }
        // Returning false leaves items not handled here to the activity and other fragments.
        return false;
    }

    private void onSortMenuItemSelected() {
        ArrayList<String> sortList = new ArrayList<>();
        sortList.add(getString(R.string.sort_by_priority));
        sortList.add(getString(R.string.sort_by_alarm_time));
        sortList.add(getString(R.string.sort_alphabetically));
        boolean asc = userSettings.getSortOrderAsc();

        // The stored sort type is passed as the selected position, so the index of a label in
        // sortList and the stored sort type are the same number; the order of the three labels
        // must stay in step with that.
        int selectedPosition = userSettings.getSelectedSortType();
        SortOptionsDialogFragment alertDialogFragment = SortOptionsDialogFragment.newInstance
                (getString(R.string.sort_menu_option), sortList, R.style.AppTheme_AlertDialogTheme,
                        selectedPosition, asc, AlarmsListFragment.TAG_SORT_OPTIONS_DIALOG);
        alertDialogFragment.setSortOptionsDialogListener(this);
        // Shown in the child fragment manager under the tag that onStart and onStop use to find
        // the dialog again.
        alertDialogFragment.show(getChildFragmentManager(), AlarmsListFragment.TAG_SORT_OPTIONS_DIALOG);
    }

    private void onScanBeaconMenuItemSelected() {
        ScanningBeaconDialogFragment dialog = ScanningBeaconDialogFragment.newInstance();

        // Unlike the sort dialog, this one goes to the parent fragment manager, with its class
        // name as tag.
        dialog.show(getParentFragmentManager(), ScanningBeaconDialogFragment.class.getCanonicalName());

    }


    /**
     * Inner, not static, because it reads the fragment's alarmsTab and getAlarmDate. A negative
     * result places alarm1 earlier in the list.
     */
    private class AlarmComparator implements Comparator<Alarm> {
        private SortType sortType;
        private boolean asc;

        public void setAsc(boolean asc) {
            this.asc = asc;
        }

        void setSortType(SortType sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(Alarm alarm1, Alarm alarm2) {
            // The sort type is set by AlarmsLoader before each sort; each case uses asc to pick
            // the direction.
            switch (sortType) {
                case SortTypePriority:
                    // A missing priority counts as 1.
                    int priority1 = 1;
                    int priority2 = 1;

                    if(alarm1.getPriority() != null){
                        priority1 = alarm1.getPriority();
                    }

                    if(alarm2.getPriority() != null){
                        priority2 = alarm2.getPriority();
                    }

                    // Equal priorities fall back to the alarm date, always oldest first whatever
                    // asc is, and a missing date goes before any set date.
                    if (priority1 == priority2) {
                        if (getAlarmDate(alarm1) != null) {
                            if (getAlarmDate(alarm2) != null) {
                                return getAlarmDate(alarm1).compareTo(getAlarmDate(alarm2));
                            }
                            return 1;
                        }
                        if (getAlarmDate(alarm2) != null) {
                            return -1;
                        }
                        return 0;
                    }
                    // Ascending puts the smaller priority number first: with priorities 1 and 2
                    // and asc true, the alarm with 1 gets -1 and comes first; with asc false the
                    // order flips.
                    if (priority1 < priority2) {
                        return asc ? -1 : 1;
                    } else {
                        return asc ? 1 : -1;
                    }
                case SortTypeAlarmTime:
                    // The deactivated tab compares deactivation times directly. With asc true,
                    // alarms with no time come first; with asc false they come last.
                    if (alarmsTab != null && alarmsTab == AlarmsFragmentPagerAdapter.AlarmsTab.TabAlarmDeactivated) {
                        if (alarm1.getDeactivatedAlarmTime() != null) {
                            if (alarm2.getDeactivatedAlarmTime() != null) {
                                return asc ? alarm1.getDeactivatedAlarmTime().compareTo(alarm2.getDeactivatedAlarmTime()) : alarm2.getDeactivatedAlarmTime().compareTo(alarm1.getDeactivatedAlarmTime());
                            }
                            return asc ? 1 : -1;
                        }
                        if (alarm2.getDeactivatedAlarmTime() != null) {
                            return asc ? -1 : 1;
                        }
                        return 0;
                    }
                    // Other tabs use getAlarmDate, so a deactivated alarm in any tab is still
                    // ordered by its deactivation time; missing dates go first when ascending and
                    // last when descending.
                    if (getAlarmDate(alarm1) != null) {
                        if (getAlarmDate(alarm2) != null) {
                            return asc ? getAlarmDate(alarm1).compareTo(getAlarmDate(alarm2)) : getAlarmDate(alarm2).compareTo(getAlarmDate(alarm1));
                        }
                        return asc ? 1 : -1;
                    }
                    if (getAlarmDate(alarm2) != null) {
                        return asc ? -1 : 1;
                    }
                    return 0;

                // Compares user names with String.compareTo, which is case-sensitive. Alarms with
                // no user or no name go first when ascending and last when descending.
                case SortTypeAlphabetically:
                    User user1 = alarm1.getUser();
                    User user2 = alarm2.getUser();
                    if (user1 != null && user1.getName() != null) {
                        if (user2 != null && user2.getName() != null) {
                            return asc ? user1.getName().compareTo(user2.getName()) : user2.getName().compareTo(user1.getName());
                        }
                        return asc ? 1 : -1;
                    }
                    if (user2 != null && user2.getName() != null) {
                        return asc ? -1 : 1;
                    }
                    return 0;
            }
            // Reached only for a sort type not handled by any case, which leaves all alarms equal
            // and keeps the repository order.
            return 0;

        }
    }

    /**
     * Static, so it holds only the values passed in. getData is run on an io thread by the loader
     * stream in onResume.
     */
    private static final class AlarmsLoader {

        final Repository repository;
        final AlarmsFragmentPagerAdapter.AlarmsTab alarmsTab;
        final AlarmComparator alarmComparator;
        final UserSettings userSettings;

        AlarmsLoader(AlarmsFragmentPagerAdapter.AlarmsTab alarmsTab, Repository repository, AlarmComparator alarmComparator, UserSettings userSettings ) {
            this.alarmsTab = alarmsTab;
            this.repository = repository;
            this.alarmComparator = alarmComparator;
            this.userSettings = userSettings;
        }

        /**
         * Reads the alarms for the tab, sorts them with the current user settings and, for the
         * grouped tab, regroups them by category. Can return null if the repository returns null.
         */
        public List<Alarm> getData() {
            List<Alarm> alarms = null;
            // With no tab every alarm is read; a tab value not listed below gives an empty list.
            if (alarmsTab == null) {
                alarms = repository.getAlarms();
            } else {
                switch (alarmsTab) {
                    case TabAlarmMyAndNotResponded:
                        alarms = repository.getAlarmsWithTypes(AlarmCategory.AlarmAssigned, AlarmCategory.AlarmNotResponded, AlarmCategory.AlarmMyResponsibility);
                        break;
                    case TabAlarmResponded:
                        alarms = repository.getAlarmsWithTypes(AlarmCategory.AlarmResponded);
                        break;
                    case TabAlarmDeactivated:
                        alarms = repository.getAlarmsWithTypes(AlarmCategory.AlarmDeactivated);
                        break;
                    default:
                        alarms = new ArrayList<>();
                        break;
                }
            }
            // The comparator is configured on every call, so a changed sort choice takes effect at
            // the next load.
            boolean asc = userSettings.getSortOrderAsc();
            int sortType = userSettings.getSelectedSortType();
            alarmComparator.setAsc(asc);
            alarmComparator.setSortType(SortType.fromInteger(sortType));
            // Lists that are null or empty are returned unsorted.
            if (alarms != null && alarms.size() > 0) {
                Collections.sort(alarms, alarmComparator);
                if (alarmsTab == AlarmsFragmentPagerAdapter.AlarmsTab.TabAlarmMyAndNotResponded) {
                    // Walking the sorted list puts each alarm into its category's list, so the
                    // sort order is kept within each category.
                    Map<AlarmCategory, List<Alarm>> alarmMap = new HashMap<>();
                    for (Alarm alarm : alarms) {
                        List<Alarm> mapAlarms = alarmMap.get(AlarmCategory.fromInteger(alarm.getCategory()));
                        if (mapAlarms == null) {
                            mapAlarms = new ArrayList<>();
                        }
                        mapAlarms.add(alarm);
                        alarmMap.put(AlarmCategory.fromInteger(alarm.getCategory()), mapAlarms);
                    }

                    // The sorted list is emptied and refilled in place, in the order assigned, not
                    // responded, own. Only these three categories are re-added, so the section
                    // indexes in onLoadFinished match this layout.
                    alarms.clear();
                    List<Alarm> alarmList = alarmMap.get(AlarmCategory.AlarmAssigned);
                    if (alarmList != null) {
                        alarms.addAll(alarmList);
                    }

                    alarmList = alarmMap.get(AlarmCategory.AlarmNotResponded);
                    if (alarmList != null) {
                        alarms.addAll(alarmList);
                    }

                    alarmList = alarmMap.get(AlarmCategory.AlarmMyResponsibility);
                    if (alarmList != null) {
                        alarms.addAll(alarmList);
                    }
                }
            }
            return alarms;
        }
    }

}
