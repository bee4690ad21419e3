/*
 * Shows one respondent as label and value rows in a fixed order: name, status, telephone, location
 * and location time. setRespondent rebuilds the rows and refreshes the list, and addRow leaves out
 * any empty value. A null respondent gives an empty list. Labels are resolved to strings when the
 * rows are built, so binding only sets text.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.storage.database.greeendao.Respondent;

import java.util.ArrayList;
import java.util.List;

/**
 * Label and value rows of one respondent. Empty values get no row.
 */
public class RespondentDetailsRecyclerAdapter extends RecyclerView.Adapter<RespondentDetailsRecyclerAdapter.ViewHolder> {
    private final Context context;
    /**
     * Holds the label and value pairs in display order. Positions depend on which values were
     * present when the rows were built.
     */
    private final List<Pair<String, String>> rows = new ArrayList<>();

    public RespondentDetailsRecyclerAdapter(Context context, Respondent respondent) {
        this.context = context;
        setRespondent(respondent);
    }

    public void setRespondent(Respondent respondent) {
        rows.clear();
        if (respondent != null) {
            addRow(R.string.respondent_name, BusinessLogicRules.getRespondentDisplayName(respondent));
            addRow(R.string.respondent_status, respondent.getStatus());
            addRow(R.string.respondent_telephone, respondent.getTelephone());
            addRow(R.string.respondent_location, respondent.getLocationText());
            // A missing time is checked here because it has to be formatted first. The other
            // values are passed straight to addRow, which skips them when they are null or empty.
            if (respondent.getLocationTime() != null) {
                addRow(R.string.respondent_location_time, BusinessLogicRules.getDateTimeStringByDate(respondent.getLocationTime()));
            }
        }
        notifyDataSetChanged();
    }

    private void addRow(int labelRes, String value) {
        // Example: a respondent with an empty status but a telephone shows the telephone row at
        // position 1, right after the name.
        if (!TextUtils.isEmpty(value)) {
            rows.add(new Pair<>(context.getString(labelRes), value));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_label_value, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewLabel.setText(rows.get(position).first);
        holder.textViewValue.setText(rows.get(position).second);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewLabel;
        final TextView textViewValue;

        ViewHolder(View itemView) {
            super(itemView);
            textViewLabel = itemView.findViewById(R.id.textViewLabel);
            textViewValue = itemView.findViewById(R.id.textViewValue);
        }
    }
}
