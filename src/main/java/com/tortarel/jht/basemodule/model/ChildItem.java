/*
 * Second-level row model for an expandable multi-type list. It carries an arbitrary data payload,
 * an extra payload, a link to its owning GroupItem, and public per-row selection and quantity
 * fields. Its view type defaults to 1 and its level is fixed at 1, one below GroupItem.
 */
package com.tortarel.jht.basemodule.model;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.AbstractExpandableItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

public class ChildItem extends AbstractExpandableItem implements MultiItemEntity {

    /**
     * Defaults to 1, which sets a child apart from a GroupItem (default 0) unless setType changes
     * it; getItemType returns this value.
     */
    private int type = 1;
    private Object data;
    private GroupItem parentItem;
    private Object extraData;

    public void setType(int t) {
        type = t;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getItemType()
    {
        return type;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    public boolean isBottom;

    public void setO2(Object data) {
        this.extraData = data;
    }

    public Object getO2() {
        return this.extraData;
    }

    public String i_id;
    public String sku_id;
    public boolean isChecked=false;
    public int checkQty=0;
    public boolean isReturnChecked=false;
    public int checkReturnQty=0;
    public boolean isAll=false;
    public boolean isSelected;
    public boolean isSelected2;
    //记录在索引列表中的索引值
    public int position=0;

    /**
     * Only this setter fills in the parent link, so code that builds groups must call it for each
     * child it adds.
     */
    public void setParentItem(GroupItem parentItem) {
        this.parentItem = parentItem;
    }

    public GroupItem getParentItem() {
        return parentItem;
    }

        @Override
    public int getLevel() {
        return 1;
    }
}
