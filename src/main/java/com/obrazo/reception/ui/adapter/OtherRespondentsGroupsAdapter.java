/*
 * Backs an expandable list of respondent groups with their respondents as children. setData copies
 * the groups and the member map, and getRespondents looks up each group's members by its local id,
 * with an empty list when there is no entry. Each time a group row is bound, it asks the
 * ServiceHelper whether a GetRespondentsCommand request with that group's server id is pending.
 * The answer decides whether the spinner shows and whether the listener is told the request id.
 * Child rows show each respondent's display name, marked for the current user, and status.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.GetRespondentsCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.obrazo.reception.storage.database.greeendao.RespondentGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import commandexecutorservice.CommandExecutorService;
import commandexecutorservice.ServiceHelper;

/**
 * Respondent groups with their members. Members are keyed by RespondentGroup.getId(). A group row
 * is tagged with the group's server id and shows a spinner while the group's respondents are
 * being fetched; such a pending request is handed to the callback so the fragment can follow it.
 */
public class OtherRespondentsGroupsAdapter extends BaseExpandableListAdapter {

    public interface OnPendingGroupRequestListener {
        /**
         * Called with the group and the id of its pending request, every time a group row is bound
         * while that request is pending.
         */
        void onPendingGroupRequest(RespondentGroup group, Long requestId);
    }

    private final Context context;
    private final List<RespondentGroup> groups = new ArrayList<>();
    /**
     * Keyed by the local RespondentGroup.getId(), while rows and requests use getServerId().
     */
    private final HashMap<Long, List<Respondent>> respondents = new HashMap<>();
    private Respondent currentUser;
    private final OnPendingGroupRequestListener pendingGroupRequestListener;

    public OtherRespondentsGroupsAdapter(Context context, List<RespondentGroup> groups, HashMap<Long, List<Respondent>> respondents,
                                         Respondent currentUser, OnPendingGroupRequestListener pendingGroupRequestListener) {
        this.context = context;
        this.pendingGroupRequestListener = pendingGroupRequestListener;
        setData(groups, respondents, currentUser);
    }

    /**
     * Copies both collections, so later changes by the caller do not reach the adapter until
     * setData is called again. A null list or map leaves the copy empty.
     */
    public void setData(List<RespondentGroup> groups, HashMap<Long, List<Respondent>> respondents, Respondent currentUser) {
        this.groups.clear();
        this.respondents.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        if (respondents != null) {
            this.respondents.putAll(respondents);
        }
        this.currentUser = currentUser;
        notifyDataSetChanged();
    }

    /**
     * A group without an entry in the map gets a fresh empty list, so it reports 0 children
     * instead of failing.
     */
    private List<Respondent> getRespondents(int groupPosition) {
        List<Respondent> list = respondents.get(groups.get(groupPosition).getId());
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getRespondents(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getRespondents(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so an id does not follow a group or
        // respondent when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_respondent_group, parent, false);
        RespondentGroup group = groups.get(groupPosition);
        // The server id is stored as the row's tag so the row can be identified by group.
        view.setTag(group.getServerId());
        TextView textViewGroupName = view.findViewById(R.id.textViewGroupName);
        textViewGroupName.setText(group.getDescription());

        ServiceHelper serviceHelper = ObrazoCore.getInstance().getServiceHelper();
        // Builds a request intent for the group's server id with the same command and parameters a
        // respondent fetch uses. It then asks the ServiceHelper for a pending request with
        // matching parameters, which yields a request id or null.
        Intent request = serviceHelper.prepareIntent(GetRespondentsCommand.class.getName(),
                GetRespondentsCommand.prepareParameters(group.getServerId()), 0L, CommandExecutorService.class);
        Long pendingRequestId = serviceHelper.getPendingRequestWithTheSameParameters(request);
        ProgressBar progressBar = view.findViewById(R.id.progress_wheel);
        // The spinner is set on every bind, so a recycled row that showed it for another group
        // hides it when this group has no pending request.
        progressBar.setVisibility(pendingRequestId != null ? View.VISIBLE : View.GONE);
        // This runs on every bind of the row while the request is pending. The listener can
        // therefore receive the same group and request id many times and has to cope with repeats.
        if (pendingRequestId != null && pendingGroupRequestListener != null) {
            pendingGroupRequestListener.onPendingGroupRequest(group, pendingRequestId);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_respondent, parent, false);
        Respondent respondent = (Respondent) getChild(groupPosition, childPosition);
        TextView textViewName = view.findViewById(R.id.textViewName);
        TextView textViewStatus = view.findViewById(R.id.textViewStatus);
        String name = BusinessLogicRules.getRespondentDisplayName(respondent);
        // Matches by id only. A current user or respondent without an id is never marked.
        boolean isCurrentUser = currentUser != null && currentUser.getId() != null && currentUser.getId().equals(respondent.getId());
        // When the respondent is the current user, the respondent_me string is formatted with the
        // display name.
        textViewName.setText(isCurrentUser ? context.getString(R.string.respondent_me, name) : name);
        textViewStatus.setText(respondent.getStatus());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
