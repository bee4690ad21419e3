package com.obrazo.reception.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrazo.reception.R;

/**
 * Controls of an alarm another respondent has taken: the alarm's command buttons, as BaseAlarmChildFragment allows them.
 */
public class AlarmRespondedChildFragment extends BaseAlarmChildFragment {

    public static AlarmRespondedChildFragment newInstance(long alarmInnerId) {
        AlarmRespondedChildFragment fragment = new AlarmRespondedChildFragment();
        Bundle args = new Bundle();
        args.putLong("key_alarm_inner_id", alarmInnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_controls, container, false);
        // Without an alarm onActivityCreated closes the screen, so no buttons are built.
        if (alarm != null) {
            initCommandButtons(view.findViewById(R.id.tableLayoutControls));
        }
        return view;
    }
}
