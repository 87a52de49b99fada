/*
 * Top-level row of an expandable multi-type list that owns ChildItem entries through its base
 * class. It carries two untyped payloads and public quantity, selection, expansion, edge and
 * position state.
 */
package com.tortarel.juhuotong.speed.model;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.AbstractExpandableItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

import java.util.List;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {
    private Object data;
    private Object data2;
    /**
     * Defaults to view type 0, so groups differ from ChildItem rows, which default to 1.
     */
    private int type = 0;

    public int checkQty = 0;

    public int checkReturnQty = 0;

    public boolean isSelected;

    public boolean isTop = false;

    public boolean isBottom = false;

    public boolean isExpand = false;

    public int position = 0;

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public int getLevel() {
        return 0;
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

    /**
     * Only delegates to the base class; it does not set each child's parent reference, which still
     * needs ChildItem.setParentItem.
     */
    @Override
    public void setSubItems(List<ChildItem> mSubItems) {
        super.setSubItems(mSubItems);
    }

    public void setType(int type) {
        this.type = type;
    }
}
