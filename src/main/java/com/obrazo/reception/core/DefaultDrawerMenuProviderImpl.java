/*
 * Builds the ordered list of navigation drawer entries from the MenuItems the caller gathered,
 * plus app-wide rules and user settings. Alarms, Logout and About are always present. Other
 * entries depend on the operating mode, boolean resources, the flags and lists in MenuItems, and
 * settings read through ObrazoCore. Each object becomes an expandable parent whose children are
 * its actions, each titled by resolving the action's translation key to a string resource. Entries
 * are appended in a fixed order, so a subclass that inserts by index relies on that order.
 */
package com.obrazo.reception.core;

import android.content.Context;
import android.text.TextUtils;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.business.OperatingMode;
import com.obrazo.reception.storage.database.greeendao.ObjectAction;
import com.obrazo.reception.storage.database.greeendao.ResponseCenterMenu;
import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;
import com.obrazo.reception.ui.adapter.MenuItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DefaultDrawerMenuProviderImpl implements DrawerMenuProvider {
    @Override
    public List<DrawerExpandableListAdapter.DrawerMenuItem> getDrawerMenuItems(Context context, MenuItems menuItems) {
        List<DrawerExpandableListAdapter.DrawerMenuItem> drawerMenuItems = new ArrayList<>();

        // When shown, the Corridor entry is first in the list, ahead of Alarms.
        if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
            DrawerExpandableListAdapter.DrawerMenuItem corridor = new DrawerExpandableListAdapter.DrawerMenuItem();
            corridor.drawerIconId = R.drawable.ic_tablet_black_24;
            corridor.title = context.getString(R.string.drawer_corridor);
            corridor.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemCorridor;
            drawerMenuItems.add(corridor);
        }

        DrawerExpandableListAdapter.DrawerMenuItem alarms = new DrawerExpandableListAdapter.DrawerMenuItem();
        alarms.drawerIconId = R.drawable.nav_alarm;
        alarms.title = context.getString(R.string.drawer_alarms);
        alarms.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms;
        drawerMenuItems.add(alarms);

        // Each object adds one parent node after Alarms; a null or empty objects list adds none.
        if (menuItems.objects != null && !menuItems.objects.isEmpty()) {
            for (com.obrazo.reception.storage.database.greeendao.Object object : menuItems.objects) {
                DrawerExpandableListAdapter.DrawerMenuItem parentNode = new DrawerExpandableListAdapter.DrawerMenuItem();

                parentNode.title = object.getTitle();
                parentNode.drawerIconId = R.drawable.ic_person;
                parentNode.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemObject;

                List<ObjectAction> objectActions = object.getObjectActions();
                // Children keep the order in which getObjectActions returns them.
                for (ObjectAction action : objectActions) {
                    DrawerExpandableListAdapter.DrawerMenuItem childNode = new DrawerExpandableListAdapter.DrawerMenuItem();
                    String translationKey = action.getTranslationKey();

                    if (!TextUtils.isEmpty(translationKey)) {
                        // Turns the key into a resource name, so " Call Nurse " becomes
                        // "call_nurse"; Locale.ROOT keeps lowercasing the same whatever the device
                        // language.
                        translationKey = translationKey.trim().replace(" ", "_").toLowerCase(Locale.ROOT);
                    }

                    // getIdentifier returns 0 when no string resource has that name; a missing key
                    // has none.
                    int resourceId = TextUtils.isEmpty(translationKey) ? 0
                            : context.getResources().getIdentifier(translationKey, "string", context.getPackageName());

                    String title;
                    // The fallback is the raw stored key, not the normalised one, so "Call Nurse"
                    // shows unchanged when no resource matches; a null key gives a null title.
                    if (resourceId == 0) {
                        title = action.getTranslationKey();
                    } else {
                        title = context.getString(resourceId);
                    }

                    childNode.title = title;
                    childNode.drawerIconId = null;
                    childNode.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemObjectChild;
                    // The child carries its ObjectAction in obj; parent nodes leave obj unset.
                    childNode.obj = action;

                    parentNode.children.add(childNode);
                }
                drawerMenuItems.add(parentNode);
            }
        }

        // Shown only when the visibleotherrespondents boolean resource is true, so the build's
        // resources decide it.
        if (context.getResources().getBoolean(R.bool.visibleotherrespondents)) {
            DrawerExpandableListAdapter.DrawerMenuItem otherRespondents = new DrawerExpandableListAdapter.DrawerMenuItem();
            otherRespondents.drawerIconId = R.drawable.nav_respondents;
            otherRespondents.title = context.getString(R.string.drawer_other_respondents);
            otherRespondents.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemOtherRespondents;
            drawerMenuItems.add(otherRespondents);
        }

        // The call list entry depends only on the areThereResources flag the caller set, not on
        // any list here.
        if (menuItems.areThereResources) {
            DrawerExpandableListAdapter.DrawerMenuItem callList = new DrawerExpandableListAdapter.DrawerMenuItem();
            callList.drawerIconId = R.drawable.ic_contact_phone_black;
            callList.title = context.getString(R.string.drawer_call_list);
            callList.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemResources;
            drawerMenuItems.add(callList);
        }

        // Adds one entry per response center menu item in list order, each carrying its
        // ResponseCenterMenu in obj; a null or empty list adds nothing.
        if (menuItems.responseCenterMenuItems != null && !menuItems.responseCenterMenuItems.isEmpty()) {
            for (ResponseCenterMenu item : menuItems.responseCenterMenuItems) {
                DrawerExpandableListAdapter.DrawerMenuItem responseCenterMenuItem = new DrawerExpandableListAdapter.DrawerMenuItem();
                responseCenterMenuItem.drawerIconId = R.drawable.ic_open_in_browser;
                responseCenterMenuItem.title = item.getTitle();
                responseCenterMenuItem.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemResponseCenterMenu;
                responseCenterMenuItem.obj = item;
                drawerMenuItems.add(responseCenterMenuItem);
            }
        }

        if (menuItems.needShowMyGroups) {
            DrawerExpandableListAdapter.DrawerMenuItem myGroups = new DrawerExpandableListAdapter.DrawerMenuItem();
            myGroups.drawerIconId = R.drawable.ic_list_black;
            myGroups.title = context.getString(R.string.my_groups);
            myGroups.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemMyGroups;
            drawerMenuItems.add(myGroups);
        }

        if (BusinessLogicRules.isShowSettings()) {
            DrawerExpandableListAdapter.DrawerMenuItem settings = new DrawerExpandableListAdapter.DrawerMenuItem();
            settings.drawerIconId = R.drawable.nav_settings;
            settings.title = context.getString(R.string.drawer_settings);
            settings.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemSettings;
            drawerMenuItems.add(settings);
        }

        // Needs both the showmydetails resource flag and a non-empty My Details URL in the user
        // settings.
        if (context.getResources().getBoolean(R.bool.showmydetails)
                && !TextUtils.isEmpty(ObrazoCore.getInstance().getUserSettings().getMyDetailsUrl())) {
            DrawerExpandableListAdapter.DrawerMenuItem myDetails = new DrawerExpandableListAdapter.DrawerMenuItem();
            myDetails.drawerIconId = R.drawable.ic_account_circle_black;
            myDetails.title = context.getString(R.string.my_details);
            myDetails.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemMyDetails;
            drawerMenuItems.add(myDetails);
        }

        // Logout and About are added unconditionally, so with Alarms the list never has fewer than
        // three entries.
        DrawerExpandableListAdapter.DrawerMenuItem logout = new DrawerExpandableListAdapter.DrawerMenuItem();
        logout.drawerIconId = R.drawable.nav_logout;
        logout.title = context.getString(R.string.drawer_logout);
        logout.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemLogout;
        drawerMenuItems.add(logout);

        DrawerExpandableListAdapter.DrawerMenuItem about = new DrawerExpandableListAdapter.DrawerMenuItem();
        about.drawerIconId = R.drawable.ic_info_outline_black;
        about.title = context.getString(R.string.title_about);
        about.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAbout;
        drawerMenuItems.add(about);

        // When developer mode is on, this entry is the last in the list.
        if (ObrazoCore.getInstance().getUserSettings().isDeveloperModeEnabled()) {
            DrawerExpandableListAdapter.DrawerMenuItem developer = new DrawerExpandableListAdapter.DrawerMenuItem();
            developer.drawerIconId = R.drawable.ic_build_black;
            developer.title = context.getString(R.string.title_developer);
            developer.drawerMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemDeveloper;
            drawerMenuItems.add(developer);
        }

        return drawerMenuItems;
    }
}
