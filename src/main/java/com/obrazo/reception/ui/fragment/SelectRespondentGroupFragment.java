/*
 * Lets the user tick respondent groups in a multiple-choice list. The list is filled from the
 * repository, with each row checked from its group's selected flag. On first creation the fragment
 * also asks the server for fresh groups with GetRespondentGroupsCommand and redraws the list when
 * that succeeds. Saving collects the server ids of the checked rows and sends
 * SetRespondentGroupsCommand. During login it chains further commands and then hands over to the
 * main activity. Every request goes through server controller 0: isRequestExecuting keeps them one
 * at a time, and onServiceResult ends each one.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obrazo.reception.R;
import com.obrazo.reception.command.GetMyDetailsCommand;
import com.obrazo.reception.command.GetObjectsCommand;
import com.obrazo.reception.command.GetResourcesCommand;
import com.obrazo.reception.command.GetRespondentGroupsCommand;
import com.obrazo.reception.command.GetResponseCenterMenuCommand;
import com.obrazo.reception.command.SetRespondentGroupsCommand;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.database.greeendao.RespondentGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

/**
 * Lets the user choose the respondent groups to work in. Forced groups cannot be changed. Saving
 * sends the choice to the server; during login (newInstance(true)) the main screen opens next.
 */
public class SelectRespondentGroupFragment extends BaseServerControllerFragment {
    private static final String KEY_IS_LOGIN = "SelectRespondentGroupFragment.KEY_IS_LOGIN";

    /**
     * Injected in onAttach and used only after a successful save during login.
     */
    @Inject
    MainActivityRouter mainActivityRouter;

    /**
     * Read once in onCreate; it is false when the fragment has no arguments.
     */
    private boolean isLogin;
    private ListView groupsListView;
    private GroupsAdapter groupsAdapter;

    public static SelectRespondentGroupFragment newInstance(boolean isLogin) {
        SelectRespondentGroupFragment fragment = new SelectRespondentGroupFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_LOGIN, isLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ObrazoCore.getInstance().getApplicationComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogin = getArguments() != null && getArguments().getBoolean(KEY_IS_LOGIN, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_respondent_group, container, false);
        groupsListView = view.findViewById(R.id.groupsListView);
        // The ListView keeps the check state itself, and saveSelection reads it back by position.
        groupsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter starts empty and is filled by showGroups.
        groupsAdapter = new GroupsAdapter(inflater.getContext());
        groupsListView.setAdapter(groupsAdapter);
        view.findViewById(R.id.buttonSave).setOnClickListener(v -> saveSelection());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored groups appear at once. A fresh request is sent only on first creation, not when
        // savedInstanceState exists, and not while another request runs.
        showGroups();
        if (savedInstanceState == null && !getServerController(0).isRequestExecuting()) {
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(GetRespondentGroupsCommand.class.getName()));
        }
    }

    private void showGroups() {
        // A group whose selected flag is null counts as unticked. For example, flags [true, null,
        // false] check only row 0.
        List<RespondentGroup> groups = ObrazoCore.getInstance().getRepository().getRespondentGroups();
        // Clearing and then adding in list order keeps adapter position i equal to index i, which
        // setItemChecked relies on.
        groupsAdapter.clear();
        groupsAdapter.addAll(groups);
        for (int i = 0; i < groups.size(); i++) {
            groupsListView.setItemChecked(i, Boolean.TRUE.equals(groups.get(i).getSelected()));
        }
    }

    private void saveSelection() {
        // A save is ignored while any request on controller 0 runs.
        if (getServerController(0).isRequestExecuting()) {
            return;
        }
        // Forced rows cannot be toggled, but their check state still counts, so a forced group
        // marked selected is always sent. The set drops repeated ids.
        HashSet<String> selectedIds = new HashSet<>();
        for (int i = 0; i < groupsAdapter.getCount(); i++) {
            if (groupsListView.isItemChecked(i)) {
                selectedIds.add(groupsAdapter.getItem(i).getServerId());
            }
        }
        // Nothing is sent when no row is checked.
        if (selectedIds.isEmpty()) {
            Toast.makeText(getContext(), R.string.select_at_least_one_group, Toast.LENGTH_LONG).show();
            return;
        }
        // Outside login only the set command is sent. On login the chain is set → menu → resources
        // → objects, with my-details added when R.bool.showmydetails is true.
        getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                .getRequest(SetRespondentGroupsCommand.class.getName(), !isLogin ? SetRespondentGroupsCommand.prepareParameters(selectedIds)
                        // On login the drawer's menu data follows, as after a single group's login.
                        : SetRespondentGroupsCommand.prepareParameters(selectedIds, GetResponseCenterMenuCommand.class.getName(),
                                GetResponseCenterMenuCommand.prepareParameters(GetResourcesCommand.class.getName(),
                                        GetResourcesCommand.prepareParameters(GetObjectsCommand.class.getName(),
                                                !getResources().getBoolean(R.bool.showmydetails) ? GetObjectsCommand.prepareParameters()
                                                        : GetObjectsCommand.prepareParameters(GetMyDetailsCommand.class.getName(),
                                                        GetMyDetailsCommand.prepareParameters()))))));
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(requestId, requestIntent, resultCode, resultData, nestedRequestId);
        if (TextUtils.equals(GetRespondentGroupsCommand.class.getName(), requestIntent.getAction())) {
            // The request ends whatever the result, so Save works again afterwards.
            getServerController(0).endRequest();
            if (resultCode == 0) {
                showGroups();
            } else if (resultCode == -1 && requestId == getServerController(0).getRequestId()) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_get_respondent_groups_error_code),
                        getString(R.string.failure_get_respondent_groups), getString(R.string.failure_parse_get_respondent_groups),
                        getString(R.string.failure_storage_get_respondent_groups));
            }
        } else if (TextUtils.equals(SetRespondentGroupsCommand.class.getName(), requestIntent.getAction())) {
            getServerController(0).endRequest();
            if (resultCode == 0) {
                // The list is redrawn from the repository after a successful save.
                showGroups();
                if (isLogin) {
                    // The flag is stored before the main activity opens. This activity is then
                    // finished, so Back does not return to the group choice.
                    ObrazoCore.getInstance().getUserSettings().setIsSelectRespondentGroups(true);
                    mainActivityRouter.startMainActivity(getActivity());
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), R.string.respondent_groups_saved, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == -1) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_set_respondent_groups_error_code),
                        getString(R.string.failure_set_respondent_groups), getString(R.string.failure_parse_set_respondent_groups),
                        getString(R.string.failure_storage_set_respondent_groups));
            }
        }
    }

    /**
     * Check rows of the groups; a forced group cannot be ticked or unticked.
     */
    private static final class GroupsAdapter extends ArrayAdapter<RespondentGroup> {

        /**
         * The built-in multiple-choice row has a CheckedTextView as its root, which the TextView
         * cast in getView relies on. The mutable ArrayList lets clear and addAll work.
         */
        GroupsAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The super call recycles or inflates the row; its default toString text is then
            // replaced with the description.
            View view = super.getView(position, convertView, parent);
            ((TextView) view).setText(getItem(position).getDescription());
            // Forced rows are drawn disabled so they look locked.
            view.setEnabled(isEnabled(position));
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // ListView ignores clicks on rows this returns false for, so a forced row keeps the
            // check state that showGroups gave it. A null forced flag counts as not forced.
            return !Boolean.TRUE.equals(getItem(position).getForced());
        }
    }
}
