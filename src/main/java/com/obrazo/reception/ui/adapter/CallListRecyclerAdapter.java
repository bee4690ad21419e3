/*
 * Binds Resource records to RecyclerView rows and dials a tapped number. onBindViewHolder fills in
 * the name and relation and passes each of the three phone fields through bindPhone, which hides
 * empty ones and sets a click only on non-empty numbers. makeCall first asks the Twilio controller
 * held by ObrazoCore. Only when that returns false does it fire a tel: ACTION_CALL intent, and a
 * failure to start it is logged rather than thrown.
 */
package com.obrazo.reception.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.storage.database.greeendao.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the call-list resources: name, relation and up to three phone numbers. Tapping a number
 * calls it through the Twilio controller, with a plain ACTION_CALL as the fallback.
 */
public class CallListRecyclerAdapter extends RecyclerView.Adapter<CallListRecyclerAdapter.ViewHolder> {
    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
    private final Context context;
    /**
     * The adapter's own copy: setResources clears and refills it, so the caller's list is not
     * modified.
     */
    private final List<Resource> resources = new ArrayList<>();

    public CallListRecyclerAdapter(Context context, List<Resource> resources) {
        this.context = context;
        // The constructor needs a non-null list; only setResources treats null as empty.
        this.resources.addAll(resources);
    }

    public void setResources(List<Resource> resources) {
        this.resources.clear();
        if (resources != null) {
            this.resources.addAll(resources);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_resource, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Resource resource = resources.get(position);
        holder.textViewName.setText(resource.getName());
        holder.textViewRelation.setText(resource.getRelation());
        // The relation view collapses when empty, so a resource without a relation takes no space
        // for it.
        holder.textViewRelation.setVisibility(TextUtils.isEmpty(resource.getRelation()) ? View.GONE : View.VISIBLE);
        bindPhone(holder.textViewPhone1, resource.getName(), resource.getTelephone1());
        bindPhone(holder.textViewPhone2, resource.getName(), resource.getTelephone2());
        bindPhone(holder.textViewPhone3, resource.getName(), resource.getTelephone3());
    }

    /**
     * Rows are recycled, so every field is set on each bind, including clearing the click
     * listener; otherwise a reused row with no number could keep dialing the previous row's
     * number.
     */
    private void bindPhone(TextView textView, String name, String phone) {
        textView.setText(phone);
        textView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        textView.setOnClickListener(TextUtils.isEmpty(phone) ? null : v -> makeCall(name, phone));
    }

    private void makeCall(String name, String phone) {
        LOG.trace("makeCall phone:" + phone);
        if (!ObrazoCore.getInstance().getTwilioController().makeCall(name, phone, null, context)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // FLAG_ACTIVITY_NEW_TASK is set because the adapter's context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                LOG.trace("call not started", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewName;
        final TextView textViewRelation;
        final TextView textViewPhone1;
        final TextView textViewPhone2;
        final TextView textViewPhone3;

        ViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewRelation = itemView.findViewById(R.id.textViewRelation);
            textViewPhone1 = itemView.findViewById(R.id.textViewPhone1);
            textViewPhone2 = itemView.findViewById(R.id.textViewPhone2);
            textViewPhone3 = itemView.findViewById(R.id.textViewPhone3);
        }
    }
}
