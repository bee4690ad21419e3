/*
 * Turns the AlarmsTab enum into ViewPager pages. The page count, page order and titles all follow
 * the enum's declaration order, and each page is an AlarmsListFragment for its tab.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrazo.reception.R;
import com.obrazo.reception.ui.fragment.AlarmsListFragment;

/**
 * The three alarm tabs, each an AlarmsListFragment. FragmentPagerAdapter shows only the
 * options menu of the page in front.
 */
public class AlarmsFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order of these constants is the page order; reordering them moves tabs and their titles
     * together.
     */
    public enum AlarmsTab {
        TabAlarmMyAndNotResponded,
        TabAlarmResponded,
        TabAlarmDeactivated
    }

    private final Context context;

    public AlarmsFragmentPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position indexes values() directly, so it must lie between 0 and 2, as getCount reports.
        return AlarmsListFragment.newInstance(AlarmsTab.values()[position]);
    }

    @Override
    public int getCount() {
        return AlarmsTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (AlarmsTab.values()[position]) {
            case TabAlarmMyAndNotResponded:
                return context.getString(R.string.tab_alarms_active);
            case TabAlarmResponded:
                return context.getString(R.string.tab_alarms_responded);
            // TabAlarmDeactivated lands here, as would any constant added later without its own
            // case.
            default:
                return context.getString(R.string.tab_alarms_deactivated);
        }
    }
}
