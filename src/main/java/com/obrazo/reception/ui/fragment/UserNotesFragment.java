/*
 * Lists the user notes attached to one alarm and lets the user add new ones. Server controller 0
 * fetches notes with GetUserNotesCommand, and controller 1 creates a note with
 * CreateUserNoteCommand. Both results arrive in onServiceResult, where they are matched by request
 * id and action. A successful fetch emits on loaderSubject, which re-reads the notes from the
 * repository on an io thread, diffs them against the adapter's items and applies the diff on the
 * main thread. A successful create starts a new fetch. The swipe, FAB and dialog listeners are
 * attached in onStart and cleared in onStop, and a missing alarm finishes the activity before any
 * views are set up.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obrazo.reception.R;
import com.obrazo.reception.command.CreateUserNoteCommand;
import com.obrazo.reception.command.GetUserNotesCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.IDetails;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.UserNote;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.activity.AlarmActivity;
import com.obrazo.reception.ui.adapter.UserNotesRecyclerAdapter;
import com.obrazo.reception.ui.custom.IDetailsDiffCallback;
import com.obrazo.reception.ui.custom.InsertListUpdateCallback;
import com.obrazo.reception.ui.dialog.InputDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class UserNotesFragment extends BaseServerControllerFragment implements InputDialogFragment.OnInputDialogListener {

    private static final String KEY_ALARM_ID = "key_alarm_id";
    private static final String KEY_ADD_USER_NOTE_AT_ONCE = "key_add_user_note_at_once";

    private static final String TAG_ADD_USER_NOTE_DIALOG = "TAG_ADD_USER_NOTE_DIALOG";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UserNotesRecyclerAdapter adapterUserNotes;
    private Repository repository;
    private FloatingActionButton fabAddNote;

    private String alarmId;
    private Alarm alarm;
    private boolean showAddUserNoteAtOnce;

    /**
     * A PublishSubject passes on only the emissions made after a subscriber exists, so an onNext
     * made while no onResume subscription is active is lost. The startWith in onResume covers the
     * first load.
     */
    private Subject<Boolean> loaderSubject = PublishSubject.create();

    @Override
    public void initServerControllers(@Nullable Bundle savedState) {
        // Registration order sets the indexes: this is controller 0, the notes fetch, and it
        // drives the swipe spinner both on and off.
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
        // Controller 1, note creation, only turns the spinner on. On failure onServiceResult hides
        // the spinner directly, and on success the follow-up fetch through controller 0 hides it.
        addServerController(new ServerController(getActivity(), ObrazoCore.getInstance().getServiceHelper(), getParentFragmentManager(), 0, this) {
            @Override
            public void showProgress() {
                showSwipeProgress(true);
            }

            @Override
            public void hideProgress() {
            }
        });
    }


    public static UserNotesFragment newInstance(String alarmId, boolean addUserNoteAtOnce) {
        UserNotesFragment f = new UserNotesFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ALARM_ID, alarmId);
        args.putBoolean(KEY_ADD_USER_NOTE_AT_ONCE, addUserNoteAtOnce);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmId = getArguments().getString(KEY_ALARM_ID);
        repository = ObrazoCore.getInstance().getRepository();
        // A null result is not handled here but in onActivityCreated, which shows a toast and
        // finishes.
        alarm = repository.getAlarmByServerId(alarmId);
        showAddUserNoteAtOnce = getArguments().getBoolean(KEY_ADD_USER_NOTE_AT_ONCE, false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.user_notes));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);


        // In this case the method returns before initViews, so the adapter is never created and
        // the dialog is not opened.
        if (alarm == null) {
            LOG.trace("onActivityCreated alam does not exist");
            Toast.makeText(getActivity(), R.string.alarm_does_not_exist, Toast.LENGTH_LONG).show();
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            return;
        }
        initViews();
        // When asked to add a note immediately, the dialog is opened by wiring the FAB and
        // simulating a click; a recreated screen keeps its restored dialog. onStart sets the same
        // listener again later.
        if (showAddUserNoteAtOnce && savedInstanceState == null) {
            fabAddNote.setOnClickListener((v) -> showAddUserNoteDialog());
            fabAddNote.callOnClick();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops a running spinner so that it is not left animating while the fragment is paused.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // startWith(true) runs the first load as soon as the fragment resumes, and each
        // loaderSubject.onNext runs another. observeOn moves every load, also those triggered by
        // onNext, to the io scheduler. After an error the stream ends, and no further loads happen
        // until the next onResume.
        disposables.add(loaderSubject
                .startWith(true) //first loading
                .observeOn(Schedulers.io())
                .flatMap(aBoolean -> Observable.just(new UserNotesLoader(repository, alarmId, adapterUserNotes.getItems()).loadInBackground()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((dataHolder) -> UserNotesFragment.this.onLoadFinished(dataHolder), (error) -> LOG.trace("error in during of loading user notes", error)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog restored by the child fragment manager after recreation gets this fragment set
        // as its listener again, so onInput still reaches it.
        InputDialogFragment dialog = (InputDialogFragment) getChildFragmentManager().findFragmentByTag(UserNotesFragment.TAG_ADD_USER_NOTE_DIALOG);
        if (dialog != null) {
            dialog.setInputDialogListener(this);
        }
        swipeRefreshLayout.setOnRefreshListener(() -> UserNotesFragment.this.getUserNotes());
        fabAddNote.setOnClickListener((v) -> showAddUserNoteDialog());
        // Every start triggers a fresh server fetch, except when controller 0 already has a
        // request running.
        if (!getServerController(0).isRequestExecuting()) {
            getUserNotes(); //only if no request is already running
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        swipeRefreshLayout.setOnRefreshListener(() -> UserNotesFragment.this.getUserNotes());
        // The FAB click handler and the dialog listener are cleared, so clicks or input while
        // stopped do not start requests. onStart sets both again.
        fabAddNote.setOnClickListener(null);
        InputDialogFragment dialog = (InputDialogFragment) getChildFragmentManager().findFragmentByTag(UserNotesFragment.TAG_ADD_USER_NOTE_DIALOG);
        if (dialog != null) {
            dialog.setInputDialogListener(null);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LOG.trace("onCreateView");
        View view = inflater.inflate(R.layout.fragment_user_notes, container, false);
        recyclerView = view.findViewById(R.id.userNotesRecyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        fabAddNote = view.findViewById(R.id.fabAddNote);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The lambda builds the request when the controller starts it, and the result returns through
     * onServiceResult under controller 0's request id.
     */
    private void getUserNotes() {
        getServerController(0).startRequest(() -> getServerController(0).getServiceHelper().getRequest(GetUserNotesCommand.class.getName(), GetUserNotesCommand.prepareParameters(alarmId)));
    }


    /**
     * post queues setRefreshing on the view's message queue, so the spinner change is applied on
     * the UI thread.
     */
    private void showSwipeProgress(boolean state) {
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(state);
        });
    }

    @Override
    public void onServiceResult(long requestId, Intent intent, final int resultCode, final Bundle resultData, long nestedRequestId) {
        super.onServiceResult(requestId, intent, resultCode, resultData, nestedRequestId);
        //user notes request
        if (getServerController(0).getRequestId() == requestId && TextUtils.equals(GetUserNotesCommand.class.getName(), intent.getAction())) {
            if (resultCode == -1) {

                getServerController(0).handleServerError(resultData, getString(R.string.failure_get_user_notes_error_code), getString(R.string.failure_get_user_notes), getString(R.string.failure_parse_get_user_notes), getString(R.string.failure_storage_get_user_notes));
            } else if (resultCode == 0) {
                // On success the notes are re-read from the repository through the onResume stream
                // rather than taken from resultData.
                loaderSubject.onNext(true); //load list of the user notes
            }

            // Runs for every result code, so controller 0 can accept a new request even when the
            // code was neither -1 nor 0.
            getServerController(0).endRequest();
            //add user note
        } else if (getServerController(1).getRequestId() == requestId && TextUtils.equals(CreateUserNoteCommand.class.getName(), intent.getAction())) {
            if (resultCode == -1) {
                getServerController(1).endRequest();
                // The spinner is hidden here explicitly because controller 1's hideProgress does
                // nothing.
                showSwipeProgress(false);
                getServerController(1).handleServerError(resultData, getString(R.string.failure_create_user_note_error_code), getString(R.string.failure_create_user_note), getString(R.string.failure_parse_create_user_note), null);
            } else if (resultCode == 0) {
                // On success the spinner stays on. The fetch started next keeps it until
                // controller 0 hides it.
                getServerController(1).endRequest();
                getUserNotes();
            }

        }
    }


    private void initViews() {
        // The adapter starts empty, and every later load fills it by applying a diff against its
        // current items.
        adapterUserNotes = new UserNotesRecyclerAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapterUserNotes);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));
    }

    private void showAddUserNoteDialog() {
        // The same tag is passed to the dialog and used to show it. onInput compares that tag, and
        // onStart and onStop use it to find the dialog again.
        InputDialogFragment dialog = InputDialogFragment.newInstance(getString(R.string.add_user_note), null, getString(android.R.string.ok), getString(android.R.string.cancel), null, TAG_ADD_USER_NOTE_DIALOG, AlarmActivity.getAlertDialogTheme(alarm), 800, true);
        dialog.setInputDialogListener(this);
        dialog.show(getChildFragmentManager(), TAG_ADD_USER_NOTE_DIALOG);
    }

    @Override
    public void onInput(String input, String tag) {
        // Only input from the add-note dialog starts a create request, sent through controller 1
        // with the alarm id and the typed text.
        if (TextUtils.equals(tag, TAG_ADD_USER_NOTE_DIALOG)) {
            getServerController(1).startRequest(() -> getServerController(1).getServiceHelper().getRequest(CreateUserNoteCommand.class.getName(), CreateUserNoteCommand.prepareParameters(alarmId, input), false, false));
        }
    }

    @Override
    public void onCancelInput(String tag) {

    }

    private void onLoadFinished(DataHolder data) {
        // When the repository returns null, the adapter keeps its items and no scrolling happens.
        if (data.userNotes != null) {
            InsertListUpdateCallback callback = new InsertListUpdateCallback(adapterUserNotes);
            adapterUserNotes.updateDetailsList(data.userNotes, data.diffResult, callback);
            // The callback reports -1 when the diff applied no insert, so the list scrolls only
            // when at least one note was added.
            if (callback.getFirstInsert() != -1) {
                recyclerView.scrollToPosition(callback.getFirstInsert()); //scroll to first inserted
            }

        }
    }


    /**
     * diffResult stays null whenever userNotes is null, because the loader skips the diff in that
     * case.
     */
    private static final class DataHolder {
        private List<UserNote> userNotes;
        private DiffUtil.DiffResult diffResult;
    }


    /**
     * Runs on the io scheduler and returns its result as a plain value. It holds no views, only
     * the repository, the alarm id and a snapshot reference to the adapter's list.
     */
    private static final class UserNotesLoader {
        private Repository repository;
        private ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
        private String alarmId;
        private List<UserNote> currentUserNotes;

        UserNotesLoader(Repository repository, String id, List<? extends IDetails> currentUserNotes) {
            this.repository = repository;
            alarmId = id;
            // Unchecked cast: the adapter's list is assumed to contain UserNote items.
            this.currentUserNotes = (List<UserNote>) currentUserNotes;
        }

        DataHolder loadInBackground() {

            // currentUserNotes must not be null, because size() is called here. The adapter built
            // in initViews starts with an empty list.
            LOG.trace("UserNotesLoader loadInBackground, alarmId:" + alarmId + "currentUserNotes size:" + currentUserNotes.size());
            DataHolder dataHolder = new DataHolder();
            List<UserNote> userNotes = repository.getUserNotesForAlarm(alarmId);
            dataHolder.userNotes = userNotes;
            IDetailsDiffCallback callback = new IDetailsDiffCallback(currentUserNotes, userNotes);
            if (userNotes == null) {
                LOG.trace("UserNotesLoader new userNotes = null");
            } else {
                LOG.trace("UserNotesLoader new userNotes.size():" + userNotes.size());
            }
            if (userNotes != null) {
                // The diff is computed only for a non-null result and compares the adapter's
                // current list with the freshly loaded one.
                dataHolder.diffResult = DiffUtil.calculateDiff(callback);
            }
            return dataHolder;
        }

    }
}
