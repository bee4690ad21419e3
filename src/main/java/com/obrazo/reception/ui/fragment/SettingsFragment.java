/*
 * Reads UserSettings once when the view is created to set two switches, and each switch writes its
 * change straight back to UserSettings. The list type is stored as one of two string resource
 * values, single or tabs. The changed flag records that the user has chosen the list type.
 */
package com.obrazo.reception.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.UserSettings;

/**
 * The user's own settings: alarms in one list or in tabs, and the speaker during calls.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();

        CompoundButton switchSingleList = view.findViewById(R.id.switchSingleList);
        String singleValue = getString(R.string.alarm_list_value_single);
        // Until the user picks, the server's setting decides.
        switchSingleList.setChecked(userSettings.getAlarmListTypeChanged()
                ? TextUtils.equals(userSettings.getAlarmListType(), singleValue)
                : BusinessLogicRules.isSingleList(getContext()));
        // The listener is attached after setChecked, so setting the initial state neither writes
        // the list type nor marks it as changed.
        switchSingleList.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userSettings.setAlarmListType(isChecked ? singleValue : getString(R.string.alarm_list_value_tabs));
            // Every toggle marks the type as chosen, so the server's setting stays ignored even
            // after the user toggles back to the original state.
            userSettings.setAlarmListTypeByChanged(true);
        });

        CompoundButton switchSpeakerOn = view.findViewById(R.id.switchSpeakerOn);
        switchSpeakerOn.setChecked(userSettings.isSpeakerOn());
        // Each toggle is saved at once; there is no separate save step.
        switchSpeakerOn.setOnCheckedChangeListener((buttonView, isChecked) -> userSettings.saveSpeakerOn(isChecked));
        return view;
    }
}
