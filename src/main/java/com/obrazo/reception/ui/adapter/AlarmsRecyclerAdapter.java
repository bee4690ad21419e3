/*
 * Turns a list of Alarm entities into RecyclerView rows. The alarm category decides two things:
 * the row layout, and the themed colors and drawables applied in onBindViewHolder. View type 0,
 * the layout with respondent initials, is used for responded, deactivated and my-responsibility
 * alarms; type 1 is used for the rest. The list given to the constructor is kept by reference and
 * changed in place by clear and setAlarmsList, so the caller's list changes with it. A tap on a
 * row goes to the OnAlarmItemClickListener, and a tap on the respondent area opens
 * RespondentActivity for that alarm's respondent.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.business.OperatingMode;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.ui.activity.RespondentActivity;
import com.obrazo.reception.util.ThemeUtils;

import java.util.Date;
import java.util.List;

public class AlarmsRecyclerAdapter extends RecyclerView.Adapter {
    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass().getCanonicalName());

    private final Context context;
    /**
     * Held by reference and mutated in place. clear tolerates null, but setAlarmsList, getItem and
     * getItemCount call methods on it directly, so it must be non-null for them.
     */
    private List<Alarm> alarmsList;
    private OnAlarmItemClickListener itemClickListener;


    public AlarmsRecyclerAdapter(Context context, List<Alarm> alarmsList, OnAlarmItemClickListener itemClickListener) {
        this.context = context;
        this.alarmsList = alarmsList;
        this.itemClickListener = itemClickListener;
    }

    public void setItemClickListener(OnAlarmItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void clear() {
        if (alarmsList != null) {
            alarmsList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The returned numbers must match the cases in onCreateViewHolder. Responded, deactivated and
     * my-responsibility alarms map to 0; not-responded, assigned and any other category map to 1.
     */
    @Override
    public int getItemViewType(int position) {
        Alarm alarm = getItem(position);
        AlarmCategory alarmCategory = AlarmCategory.fromInteger(alarm.getCategory());
        switch (alarmCategory) {
            case AlarmResponded:
            case AlarmDeactivated:
            case AlarmMyResponsibility:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Only 0 and 1 come from getItemViewType, so one of the two layouts is always inflated; any
     * other value would leave view null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.item_alarm_with_responded_initial, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    /**
     * Copies the elements into the held list instead of replacing the reference, so the list
     * shared with the caller stays the same object. Passing that same held list in would clear it
     * before the copy and leave it empty.
     */
    public void setAlarmsList(List<Alarm> alarmsList) {
        this.alarmsList.clear();
        this.alarmsList.addAll(alarmsList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Alarm alarm = getItem(position);

        Drawable circleDrawable = null;
        Drawable initialsDrawable = null;

        // For each category this sets the circle background, the name text color and the
        // respondent-initials background, looked up through ThemeUtils by alarm type and a name
        // key. Responded and my-responsibility alarms use the presence variants only when
        // getPresence() is true; null counts as false. Not-responded leaves initialsDrawable null.
        // A category not listed here leaves circleDrawable null, which clears the circle
        // background below.
        AlarmCategory alarmCategory = AlarmCategory.fromInteger(alarm.getCategory());
        switch (alarmCategory) {
            case AlarmResponded:
                if (alarm.getPresence() != null && alarm.getPresence()) {
                    circleDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_responded_presence"));
                    viewHolder.textViewAlarmName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getColor(context, alarm.getType(), "primary_responded_presence_alarm")));
                    initialsDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_initials_presence_responded_alarm"));
                } else {
                    circleDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_responded"));
                    viewHolder.textViewAlarmName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getColor(context, alarm.getType(), "primary_responded_alarm")));
                    initialsDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_initials_responded_alarm"));
                }
                break;
            case AlarmDeactivated:
                circleDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_deactivated"));
                viewHolder.textViewAlarmName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getColor(context, alarm.getType(), "primary_deactivated_alarm")));
                initialsDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_initials_deactivated_alarm"));
                break;
            case AlarmNotResponded:
                circleDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_not_responded"));
                viewHolder.textViewAlarmName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getColor(context, alarm.getType(), "primary_not_responded_alarm")));
                break;
            case AlarmMyResponsibility:
                if (alarm.getPresence() != null && alarm.getPresence()) {
                    circleDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_my_presence_alarm"));
                    viewHolder.textViewAlarmName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getColor(context, alarm.getType(), "primary_my_presence_alarm")));
                    initialsDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_initials_presence_my_alarm"));
                } else {
                    circleDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_my_alarm"));
                    viewHolder.textViewAlarmName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getColor(context, alarm.getType(), "primary_my_alarm")));
                    initialsDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_initials_my_alarm"));
                }
                break;
            case AlarmAssigned:
                circleDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_assigned"));
                viewHolder.textViewAlarmName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getColor(context, alarm.getType(), "primary_assigned_alarm")));
                initialsDrawable = ContextCompat.getDrawable(context, ThemeUtils.getDrawable(context, alarm.getType(), "circle_initials_assigned_alarm"));
                break;
        }
        viewHolder.imageViewAlarmType.setBackground(circleDrawable);

        // The lambda captures this row's alarm. It reads itemClickListener at click time, so a
        // listener set later through setItemClickListener also works for rows that are already
        // bound.
        viewHolder.layoutItemAlarm.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(alarm);
            }
        });

        //set name by user
        User user = alarm.getUser();
        // Rows are recycled, so a null user must clear the name; otherwise the previous alarm's
        // name would stay visible.
        if (user != null) {
            viewHolder.textViewAlarmName.setText(user.getName());
        } else {
            viewHolder.textViewAlarmName.setText(null);
        }

        // Deactivated alarms show when they were deactivated, and all others show the server alarm
        // time. A missing timestamp blanks both the date and the time fields, for the same
        // recycling reason.
        if (alarmCategory == AlarmCategory.AlarmDeactivated) {
            if (alarm.getDeactivatedAlarmTime() != null) {
                viewHolder.textViewAlarmDate.setText(BusinessLogicRules.getDateStringByDate(new Date(alarm.getDeactivatedAlarmTime().getTime())));
                viewHolder.textViewAlarmTime.setText(BusinessLogicRules.getTimeStringByDate(new Date(alarm.getDeactivatedAlarmTime().getTime())));
            } else {
                viewHolder.textViewAlarmDate.setText(null);
                viewHolder.textViewAlarmTime.setText(null);
            }
        } else {
            if (alarm.getServerAlarmTime() != null) {
                viewHolder.textViewAlarmDate.setText(BusinessLogicRules.getDateStringByDate(new Date(alarm.getServerAlarmTime().getTime())));
                viewHolder.textViewAlarmTime.setText(BusinessLogicRules.getTimeStringByDate(new Date(alarm.getServerAlarmTime().getTime())));
            } else {
                viewHolder.textViewAlarmDate.setText(null);
                viewHolder.textViewAlarmTime.setText(null);
            }
        }

        // findViewById returns null for views the inflated layout lacks, so these null checks skip
        // parts that exist in only one of the two layouts. An empty respondent id hides and
        // disables the respondent area, and missing initials are shown as "-".
        if (alarmCategory == AlarmCategory.AlarmResponded || alarmCategory == AlarmCategory.AlarmDeactivated || alarmCategory == AlarmCategory.AlarmMyResponsibility) {
            if (viewHolder.textViewInitialsOfRespondent != null) {
                if (TextUtils.isEmpty(alarm.getRespondentId())) {
                    viewHolder.layoutRight.setVisibility(View.GONE);
                    viewHolder.layoutRight.setEnabled(false);
                } else {
                    viewHolder.layoutRight.setVisibility(View.VISIBLE);
                    viewHolder.layoutRight.setEnabled(true);
                }
                viewHolder.textViewInitialsOfRespondent.setVisibility(View.VISIBLE);
                viewHolder.textViewInitialsOfRespondent.setText(TextUtils.isEmpty(alarm.getRespondentInitials()) ? "-" : alarm.getRespondentInitials());
                viewHolder.layoutRight.setOnClickListener(v -> {
                    LOG.trace("onclick layout right, respondent id:" + alarm.getRespondentId());
                    RespondentActivity.start(context, alarm.getRespondentId());
                });
            }
        } else if (alarmCategory == AlarmCategory.AlarmAssigned) {
            // Assigned alarms hide the person icon and the respondent count.
            if (viewHolder.imageViewMan != null) {
                viewHolder.imageViewMan.setVisibility(View.GONE);
                viewHolder.textViewAlarmCount.setVisibility(View.GONE);
            }
        } else {
            // Remaining categories, such as not-responded, show how many respondents the alarm
            // has.
            if (viewHolder.imageViewMan != null) {
                viewHolder.imageViewMan.setVisibility(View.VISIBLE);
                viewHolder.textViewAlarmCount.setVisibility(View.VISIBLE);
                viewHolder.textViewAlarmCount.setText(String.valueOf(alarm.getRespondentsCount()));
            }
        }

        // The icon is found by resource name, in the package taken from a known id. For example,
        // an iconRef of 5 looks up "ic_alarm_5". getIdentifier returns 0 when no such drawable
        // exists, so the fallback ref is tried next, and ic_alarm_0 is the last resort.
        int id = context.getResources().getIdentifier(String.format("ic_alarm_%s", alarm.getIconRef()), "drawable", context.getResources().getResourcePackageName(R.id.used_for_package_name_retrieval));
        if (id != 0) {
            viewHolder.imageViewAlarmType.setImageDrawable(ContextCompat.getDrawable(context, id));
        } else {
            id = context.getResources().getIdentifier(String.format("ic_alarm_%s", alarm.getIconRefFallback()), "drawable", context.getResources().getResourcePackageName(R.id.used_for_package_name_retrieval));
            if (id != 0) {
                viewHolder.imageViewAlarmType.setImageDrawable(ContextCompat.getDrawable(context, id));
            } else {
                viewHolder.imageViewAlarmType.setImageResource(R.drawable.ic_alarm_0);
            }
        }

        // Applied even when initialsDrawable is null, as for not-responded alarms, so a recycled
        // row loses the previous alarm's initials background.
        if (viewHolder.textViewInitialsOfRespondent != null) {
            viewHolder.textViewInitialsOfRespondent.setBackground(initialsDrawable);
        }

        if (!TextUtils.isEmpty(alarm.getLastlocation())) {
            // Copies the name color chosen in the category switch above, so this step must run
            // after that switch.
            viewHolder.textViewLocation.setTextColor(viewHolder.textViewAlarmName.getTextColors());
            viewHolder.textViewLocation.setText(alarm.getLastlocation());
            viewHolder.textViewLocation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewLocation.setVisibility(View.GONE);
        }

        // In Room operating mode, name, date and time switch to the room list text styles.
        if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
            viewHolder.textViewAlarmName.setTextAppearance(context, R.style.RoomAlarmNameInList);
            viewHolder.textViewAlarmDate.setTextAppearance(context, R.style.RoomAlarmDateTimeInList);
            viewHolder.textViewAlarmTime.setTextAppearance(context, R.style.RoomAlarmDateTimeInList);
        }
    }

    /**
     * Uses the standard List lookup, so a position outside 0..size-1 throws instead of returning
     * null.
     */
    public Alarm getItem(int position) {
        return alarmsList.get(position);
    }

    @Override
    public int getItemCount() {
        return alarmsList.size();
    }

    public interface OnAlarmItemClickListener {
        void onItemClick(Alarm alarm);
    }

    /**
     * Caches the row's child views once per inflated view. Any field may be null when the layout
     * in use has no view with that id.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        final View layoutItemAlarm;
        final TextView textViewAlarmName;

        final TextView textViewLocation;
        final TextView textViewAlarmTime;
        final TextView textViewAlarmDate;
        final ImageView imageViewAlarmType;
        final ImageView imageViewMan;
        final View layoutRight;
        final TextView textViewAlarmCount;
        final TextView textViewInitialsOfRespondent;


        public ViewHolder(View itemView) {
            super(itemView);
            layoutItemAlarm = itemView.findViewById(R.id.layoutItemAlarm);
            textViewAlarmName = itemView.findViewById(R.id.textViewAlarmName);

            textViewLocation = itemView.findViewById(R.id.textViewAlarmLocation);
            textViewAlarmTime = itemView.findViewById(R.id.textViewAlarmTime);
            textViewAlarmDate = itemView.findViewById(R.id.textViewAlarmDate);
            imageViewAlarmType = itemView.findViewById(R.id.imageViewAlarmType);
            imageViewMan = itemView.findViewById(R.id.imageViewMan);
            layoutRight = itemView.findViewById(R.id.layoutRight);
            textViewAlarmCount = itemView.findViewById(R.id.textViewAlarmCount);
            textViewInitialsOfRespondent = itemView.findViewById(R.id.textViewInitialsOfRespondent);
        }
    }
}
