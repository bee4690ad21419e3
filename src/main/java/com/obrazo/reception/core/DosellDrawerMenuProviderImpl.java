/*
 * Extends the default drawer list with a "connect to Dosell" entry whose openReference opens
 * ConnectToDosellActivity.
 */
package com.obrazo.reception.core;

import android.content.Context;

import com.obrazo.reception.R;
import com.obrazo.reception.dosell.screens.connect_to_dosell.activity.ConnectToDosellActivity;
import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;
import com.obrazo.reception.ui.adapter.MenuItems;

import java.util.List;

public class DosellDrawerMenuProviderImpl extends DefaultDrawerMenuProviderImpl {
    @Override
    public List<DrawerExpandableListAdapter.DrawerMenuItem> getDrawerMenuItems(Context context, MenuItems menuItems) {
        List<DrawerExpandableListAdapter.DrawerMenuItem> items = super.getDrawerMenuItems(context, menuItems);

        DrawerExpandableListAdapter.DrawerMenuItem connectToDosell = new DrawerExpandableListAdapter.DrawerMenuItem();
        connectToDosell.drawerIconId = R.drawable.connect_to_dosell_icon;
        connectToDosell.title = context.getString(R.string.connect_to_dosell);
        connectToDosell.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItem1Flavor;
        connectToDosell.openReference = this::openDosellConnect;
        // Index 1 places the entry after the first one: after Alarms normally, or between Corridor
        // and Alarms in Corridor mode. The default list always holds at least three entries, so
        // the index is valid.
        items.add(1, connectToDosell);

        return items;
    }

    private void openDosellConnect(Context context) {
        ConnectToDosellActivity.startSelf(context);
    }
}
