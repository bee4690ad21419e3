/*
 * Shows one user's detail entries as a vertical list that carries alarm context. newInstance
 * stores the user inner id, alarm category, presence flag and alarm id as arguments, and onCreate
 * reads them back and looks the user up in the repository once. onActivityCreated sets the action
 * bar title and hands the user's details, together with the alarm values, to a
 * DetailsRecyclerAdapter. When the user is not found, or reading the details throws DaoException,
 * the hosting activity is finished instead of showing the list. The framework calls onCreateView
 * before onActivityCreated, so the RecyclerView field is set before the adapter is attached.
 */
package com.obrazo.reception.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.ui.adapter.DetailsRecyclerAdapter;
import com.obrazo.reception.ui.view.RecyclerViewDividerItemDecoration;

import org.greenrobot.greendao.DaoException;

/**
 * Displays details for a user
 */
public class UserDetailsViewFragment extends Fragment {

    /**
     * Assigned in onCreate, so every other callback that logs depends on onCreate having run
     * first.
     */
    private ObrazoLogger LOG;

    private RecyclerView userDetailsRecyclerView;
    private DetailsRecyclerAdapter userDetailsAdapter;

    private Repository repository;

    public static final String KEY_USER_INNER_ID = "key_user_inner_id";
    private static final String KEY_ALARM_CATEGORY = "key_alarm_category";
    private static final String KEY_ALARM_PRESENCE = "key_alarm_presence";
    private static final String KEY_ALARM_ID = "key_alarm_id";

    private long userInnerId;
    private User user;

    private AlarmCategory alarmCategory;
    private boolean presence;
    private String alarmId;

    /**
     * The arguments Bundle is kept across fragment recreation, so onCreate can read the same four
     * keys again. A null category or alarm id is stored as null and is read back as null.
     */
    public static UserDetailsViewFragment newInstance(long userInnerId, AlarmCategory alarmCategory, boolean presence, String alarmId){
        UserDetailsViewFragment fragment = new UserDetailsViewFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_USER_INNER_ID, userInnerId);
        args.putSerializable(KEY_ALARM_CATEGORY, alarmCategory);
        args.putBoolean(KEY_ALARM_PRESENCE, presence);
        args.putString(KEY_ALARM_ID, alarmId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG = ObrazoLogger.getLogger(getClass());
        LOG.trace("UserDetailsViewFragment onCreate");
        // Registers the fragment for menu callbacks, although both menu overrides only delegate to
        // super.
        setHasOptionsMenu(true);
        repository = ObrazoCore.getInstance().getRepository();
        userInnerId = getArguments().getLong(KEY_USER_INNER_ID);
        // The lookup result is not checked here. A null user is handled in onActivityCreated,
        // which finishes the activity.
        user = repository.getUserByInnerId(userInnerId);
        alarmCategory = (AlarmCategory) getArguments().getSerializable(KEY_ALARM_CATEGORY);
        presence = getArguments().getBoolean(KEY_ALARM_PRESENCE);
        alarmId = getArguments().getString(KEY_ALARM_ID);
        LOG.trace("onCreate," + "userInnerId:" + userInnerId + "," + "alarmCategory:" + alarmCategory + "," + "presence:" + presence + "," + "alarmId:" + alarmId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LOG.trace("onCreateView");
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);
        userDetailsRecyclerView = view.findViewById(R.id.userDetailsRecyclerView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.trace("onActivityCreated");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.user_details));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        // Returning right after finish() leaves the adapter unset, so the empty screen is never
        // populated.
        if (user == null) {
            getActivity().finish();
            return;
        }

        try {

            // Reading the details list is inside the try block because a DaoException from it
            // finishes the activity instead of crashing. The alarm category, presence flag and
            // alarm id pass through unchanged to the adapter.
            userDetailsAdapter = new DetailsRecyclerAdapter(getActivity(), user.getUserDetailsList(), alarmCategory, presence, alarmId, getActivity().getSupportFragmentManager());
            userDetailsRecyclerView.setAdapter(userDetailsAdapter);
            // Set to false so that item changes may resize the RecyclerView.
            userDetailsRecyclerView.setHasFixedSize(false);
            userDetailsRecyclerView.setItemAnimator(new DefaultItemAnimator());

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setSmoothScrollbarEnabled(true);
            userDetailsRecyclerView.setLayoutManager(layoutManager);
            userDetailsRecyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), R.drawable.line_divider_alarm_details));
        } catch (DaoException e) {
            e.printStackTrace();
            LOG.trace("onActivityCreated,", e);
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.trace("onPause");
        // cancelPendingInputEvents exists from KitKat on, hence the version check. getView() is
        // null when no view has been created, so the call is skipped then. This cancels input
        // events that are still queued, so none are handled after the pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getView() != null) {
            getView().cancelPendingInputEvents();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
