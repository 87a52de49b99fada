/*
 * Describes one menu entry: its url, names, icon, ids, state flags, permission settings and sort
 * order. getShowNameStr chooses which name is displayed.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.menu;

import android.text.TextUtils;

public class MenuItemModel {

    public String url;
    public String name = "";
    //多语言id
    public String showName = "";
    public String groupName;
    public int layoutType;
    public String icon;
    public boolean open;
    public boolean has;
    public boolean isUse;
    public int menuId;
    public int parentMenuId;
    //权限控制图标展示条件
    public boolean hasPermission = true;
    public String permissionName = "";
    //是否刷新入住  跳出房间添加
    public boolean isJustFillRoom;
    public int sort;//排序

    /**
     * Returns showName is not empty, return showName, otherwise return name
     */
    public String getShowNameStr() {
        // Falls back to name when showName is null or empty. Both fields default to empty strings,
        // so the result is null only if name has been set to null.
        if (TextUtils.isEmpty(showName)) {
            return name;
        }
        return showName;
    }
}
