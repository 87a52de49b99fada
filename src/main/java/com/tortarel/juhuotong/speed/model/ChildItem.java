/*
 * Second-level row of an expandable multi-type list. It holds two untyped payloads and a reference
 * to its GroupItem. It also keeps public check, selection, quantity and position state that other
 * code reads and writes directly.
 */
package com.tortarel.juhuotong.speed.model;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.AbstractExpandableItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

public class ChildItem extends AbstractExpandableItem implements MultiItemEntity {
    private Object data;
    private Object data2;
    /**
     * Defaults to view type 1, unlike GroupItem's 0, so mixed rows can be told apart until setType
     * changes it.
     */
    private int type = 1;

    public String i_id;

    public String sku_id;

    /**
     * Set only through setParentItem; nothing here ties it to the group's sub-item list, so both
     * links must be kept in step by the caller.
     */
    private GroupItem parentItem;

    public boolean isChecked = false;

    public boolean isReturnChecked = false;

    public boolean isSelected;

    public boolean isSelected2;

    public int checkQty = 0;

    public int checkReturnQty = 0;

    public boolean isBottom;

    public boolean isAll = false;

    public int position = 0;


    public Object getData() {
        return data;
    }

    public GroupItem getParentItem() {
        return parentItem;
    }

    public void setParentItem(GroupItem parentItem) {
        this.parentItem = parentItem;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getO2() {
        return data2;
    }

    public void setO2(Object data) {
        this.data2 = data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Fixed at 1, one level below GroupItem's 0, whatever the view type is.
     */
    @Override
    public int getLevel() {
        return 1;
    }

    public void setType(int type) {
        this.type = type;
    }
}
