/*
 * Adapts a list of AlarmLog entries for a ListView. The adapter keeps its own copy of the list,
 * filled in the constructor and replaced wholesale by setAlarmLog. getView binds each row: an icon
 * resolved by name from drawable resources, the initials, the date formatted by BusinessLogicRules
 * (empty when missing) and the message.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.storage.database.greeendao.AlarmLog;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per alarm log entry: its icon, the initials of who made it, the time and the message.
 */
public class AlarmLogListViewAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A private copy, so later changes to the caller's list do not reach the adapter until
     * setAlarmLog is called.
     */
    private final List<AlarmLog> alarmLog = new ArrayList<>();

    public AlarmLogListViewAdapter(Context context, List<AlarmLog> alarmLog) {
        this.context = context;
        if (alarmLog != null) {
            this.alarmLog.addAll(alarmLog);
        }
    }

    public void setAlarmLog(List<AlarmLog> alarmLog) {
        this.alarmLog.clear();
        if (alarmLog != null) {
            this.alarmLog.addAll(alarmLog);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alarmLog.size();
    }

    @Override
    public AlarmLog getItem(int position) {
        return alarmLog.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id does not stay tied to the same entry across
        // setAlarmLog.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView offers one; every view in it is rebound below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_alarm_log, parent, false);
        AlarmLog entry = getItem(position);
        ImageView imageViewIcon = view.findViewById(R.id.imageViewIcon);
        TextView textViewInitials = view.findViewById(R.id.textViewInitials);
        TextView textViewDate = view.findViewById(R.id.textViewDate);
        TextView textViewMessage = view.findViewById(R.id.textViewMessage);

        // Same lookup as the alarm list: ic_alarm_<iconRef>, then the fallback ref, then ic_alarm_0.
        String packageName = context.getResources().getResourcePackageName(R.id.used_for_package_name_retrieval);
        // getIdentifier returns 0 when no drawable has that name. E.g. iconRef 7 with no
        // ic_alarm_7 tries the fallback ref, and if that also misses, ic_alarm_0 is shown.
        int id = context.getResources().getIdentifier("ic_alarm_" + entry.getIconRef(), "drawable", packageName);
        if (id == 0) {
            id = context.getResources().getIdentifier("ic_alarm_" + entry.getIconRefFallback(), "drawable", packageName);
        }
        imageViewIcon.setImageResource(id != 0 ? id : R.drawable.ic_alarm_0);
        textViewInitials.setText(entry.getInitials());
        textViewDate.setText(entry.getDate() != null ? BusinessLogicRules.getDateTimeStringByDate(entry.getDate()) : null);
        textViewMessage.setText(entry.getMessage());
        return view;
    }
}
