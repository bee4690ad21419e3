/*
 * Hosts a tabbed alarm screen that binds a ViewPager to a TabLayout and keeps the selected tab
 * when the fragment is recreated. The pager is filled by an AlarmsFragmentPagerAdapter built on
 * the child fragment manager once the activity is created. onSaveInstanceState writes the pager's
 * current index under TAB_SELECTED, and onActivityCreated reads it back and reselects that page
 * and tab. The fragment also opts into the options menu and cancels queued input events on its
 * view when paused.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obrazo.reception.R;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.ui.adapter.AlarmsFragmentPagerAdapter;

public class AlarmsTabsFragment extends Fragment {
    private static final String TAB_SELECTED = "tab_selected";
    private ObrazoLogger LOG;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public AlarmsTabsFragment() { }

    public static AlarmsTabsFragment newInstance() {
        return new AlarmsTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LOG is first assigned here, so the later callbacks that trace through it rely on
        // onCreate having run before them.
        LOG = ObrazoLogger.getLogger(getClass());
        LOG.trace("onCreate");
        // Makes the host call this fragment's options menu callbacks below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarms_tab, container, false);
        LOG.trace("onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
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
        // cancelPendingInputEvents exists only from KITKAT (API 19), hence the guard; it drops
        // queued clicks and long presses so they are not delivered while paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getView() != null) {
                getView().cancelPendingInputEvents();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a view onActivityCreated has not set the pager yet, and there is no tab to keep.
        if (viewPager != null) {
            LOG.trace("onSaveInstanceState,current item:" + viewPager.getCurrentItem());
            // Stores the page index, for example 2 when the third tab is showing.
            outState.putInt(TAB_SELECTED, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.trace("onActivityCreated");

        // The view inflated in onCreateView is reached through getView here, since
        // onActivityCreated follows view creation.
        viewPager = getView().findViewById(R.id.viewpager);
        // The child fragment manager makes the page fragments nested under this fragment, so they
        // are saved and restored with it.
        viewPager.setAdapter(new AlarmsFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

        tabLayout = getView().findViewById(R.id.sliding_tabs);

        boolean hasState = savedInstanceState != null;
        // With no saved state the first tab, index 0, is used; getInt also yields 0 when the key
        // was never written.
        int selectedTab = hasState ? savedInstanceState.getInt(TAB_SELECTED) : 0;

        // Creates one tab for each adapter page and keeps tab taps and page swipes in step.
        tabLayout.setupWithViewPager(viewPager);
        if (hasState) {
            // Posted so the selection runs after this callback returns, not while the pager is
            // still being set up.
            viewPager.post(() -> {
                viewPager.setCurrentItem(selectedTab);
                // Selecting the tab as well keeps the TabLayout indicator on the restored page;
                // getTabAt gives null for an index outside the tab count.
                tabLayout.getTabAt(selectedTab).select();
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                break;
        }

        // No item id is handled here, so every selection falls through and the result comes from
        // the base implementation.
        return super.onOptionsItemSelected(item);
    }

}
