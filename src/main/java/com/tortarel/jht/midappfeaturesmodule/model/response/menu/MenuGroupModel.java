/*
 * Groups menu items under one group name and a layout type.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.menu;

import java.util.ArrayList;

public class MenuGroupModel {
   public String groupName;
   public int layoutType;
   public ArrayList<MenuItemModel> data;
}
