package com.obrazo.reception.ui.adapter;

import com.obrazo.reception.storage.database.greeendao.ResponseCenterMenu;

import java.util.List;

/**
 * Data the drawer is built from. MainActivity fills it and DrawerMenuProvider turns it into items.
 */
public class MenuItems {
    public List<ResponseCenterMenu> responseCenterMenuItems;
    public List<com.obrazo.reception.storage.database.greeendao.Object> objects;
    public boolean areThereResources;
    public boolean needShowMyGroups;
}
