package com.obrazo.reception.core;

import android.content.Context;

import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;
import com.obrazo.reception.ui.adapter.MenuItems;

import java.util.List;

/**
 * The entries of the navigation drawer. FlavorModule provides the flavour's implementation.
 */
public interface DrawerMenuProvider {

    List<DrawerExpandableListAdapter.DrawerMenuItem> getDrawerMenuItems(Context context, MenuItems menuItems);
}
