/*
 * Backs the navigation drawer's expandable list. DrawerMenuProvider turns a MenuItems value into a
 * list of DrawerMenuItem groups, each carrying its own child list, and the adapter serves groups
 * and children from that list by position. setMenuItems replaces the whole list and
 * setSelectedMenuItem stores a title and type. Both call notifyDataSetChanged, so every visible
 * group and child view is rebound and works out its highlight again in bindSelection. The lists
 * returned by the provider are used as they are, without a copy.
 */
package com.obrazo.reception.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.core.DrawerMenuProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: one group row (icon and title) per drawer item, with object actions as
 * children. The provider turns the menu data into items. The selected item, matched by title and
 * type, is highlighted.
 */
public class DrawerExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The kinds of drawer entries. The selection match compares the type as well as the title, so
     * two items with the same title but different types are never highlighted together.
     */
    public enum DrawerMenuItemType {
        DrawerMenuItemCorridor,
        DrawerMenuItemAlarms,
        DrawerMenuItemObject,
        DrawerMenuItemObjectChild,
        DrawerMenuItemOtherRespondents,
        DrawerMenuItemResources,
        DrawerMenuItemResponseCenterMenu,
        DrawerMenuItemMyGroups,
        DrawerMenuItemSettings,
        DrawerMenuItemMyDetails,
        DrawerMenuItemLogout,
        DrawerMenuItemAbout,
        DrawerMenuItemDeveloper,
        DrawerMenuItem1Flavor
    }

    /**
     * Opens what a flavour item stands for.
     */
    public interface OpenReference {
        void open(Context context);
    }

    /**
     * A plain holder with public fields. A null drawerIconId means the group row shows no icon.
     * children starts as an empty list because getChildrenCount and getChild read it directly.
     */
    public static class DrawerMenuItem {
        public Integer drawerIconId;
        public String title;
        public DrawerMenuItemType drawerMenuItemType;
        public Object obj;
        public List<DrawerMenuItem> children = new ArrayList<>();
        public OpenReference openReference;

        public DrawerMenuItemType getDrawerMenuItemType() {
            return drawerMenuItemType;
        }

        public String getTitle() {
            return title;
        }

        public List<DrawerMenuItem> getChildren() {
            return children;
        }

        public Object getObj() {
            return obj;
        }
    }

    private final Context context;
    private final DrawerMenuProvider drawerMenuProvider;
    /**
     * Replaced as a whole by the constructor and by setMenuItems, so the empty list here is only
     * seen before the constructor assigns the provider's result.
     */
    private List<DrawerMenuItem> items = new ArrayList<>();
    /**
     * Both selection fields stay null until setSelectedMenuItem is called. Only this key is
     * stored, not the item itself, so after setMenuItems rebuilds the list the highlight moves to
     * whichever new item has the same title and type.
     */
    private String selectedTitle;
    private DrawerMenuItemType selectedType;

    public DrawerExpandableListAdapter(Context context, MenuItems menuItems, DrawerMenuProvider drawerMenuProvider) {
        this.context = context;
        this.drawerMenuProvider = drawerMenuProvider;
        // The provider is called at once, so it must be able to build items as soon as the adapter
        // is created.
        items = drawerMenuProvider.getDrawerMenuItems(context, menuItems);
    }

    public void setMenuItems(MenuItems menuItems) {
        items = drawerMenuProvider.getDrawerMenuItems(context, menuItems);
        notifyDataSetChanged();
    }

    public void setSelectedMenuItem(String title, DrawerMenuItemType type) {
        selectedTitle = title;
        selectedType = type;
        notifyDataSetChanged();
    }

    /**
     * Reads the list directly, so an out-of-range position throws, as List.get does.
     */
    public DrawerMenuItem getDrawerMenuItem(int position) {
        return items.get(position);
    }

    private boolean isSelected(DrawerMenuItem item) {
        // Example: with the selected title "Settings" and the Settings type, an item titled
        // "Settings" but of another type does not match. TextUtils.equals treats two null titles
        // as equal.
        return item.drawerMenuItemType == selectedType && TextUtils.equals(item.title, selectedTitle);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false. Child ids therefore repeat across
        // groups, for example child 0 of every group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one, so every property set below must be set on
        // each bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_drawer_group, parent, false);
        DrawerMenuItem item = items.get(groupPosition);
        ImageView imageViewIcon = view.findViewById(R.id.imageViewIcon);
        TextView textViewTitle = view.findViewById(R.id.textViewTitle);
        if (item.drawerIconId != null) {
            imageViewIcon.setImageResource(item.drawerIconId);
            imageViewIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row when an item has no
            // icon.
            imageViewIcon.setVisibility(View.INVISIBLE);
        }
        textViewTitle.setText(item.title);
        bindSelection(view, item);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_drawer_child, parent, false);
        DrawerMenuItem item = items.get(groupPosition).children.get(childPosition);
        TextView textViewTitle = view.findViewById(R.id.textViewTitle);
        textViewTitle.setText(item.title);
        bindSelection(view, item);
        return view;
    }

    private void bindSelection(View view, DrawerMenuItem item) {
        // Unselected rows are set explicitly to 0 (transparent), so a recycled view that was
        // highlighted before does not keep the old colour.
        view.setBackgroundColor(isSelected(item) ? ContextCompat.getColor(context, R.color.drawer_selected_item) : 0);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that child taps reach the list's child click listener.
        return true;
    }
}
