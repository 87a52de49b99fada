/*
 * First-level row model for the expandable list. It holds ChildItem rows as typed sub-items
 * through its parent class, along with a data payload, an extra payload and public fields for
 * edges, expansion, selection, position and summed quantities. Its view type defaults to 0 and its
 * level is fixed at 0, so children sit one level below.
 */
package com.tortarel.jht.basemodule.model;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.AbstractExpandableItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

import java.util.List;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {

    private Object data;
    private Object extraData;

    public int checkQty=0;
    public int checkReturnQty=0;
    /**
     * Defaults to 0, which sets groups apart from ChildItem rows (default 1) when getItemType is
     * used to choose a row layout.
     */
    private int type = 0;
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
    public boolean isTop=false;
    public boolean isLeft=false;
    public boolean isRight=false;
    public boolean isBottom=false;
    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    public void setO2(Object data) {
        this.extraData = data;
    }

    public Object getO2() {
        return this.extraData;
    }
    public boolean isExpand=false;
    public boolean isSelected;
    public int position=0;
    public int childSize=0;
    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setSubItems(List<ChildItem> subItems) {
        super.setSubItems(subItems);
    }



}
