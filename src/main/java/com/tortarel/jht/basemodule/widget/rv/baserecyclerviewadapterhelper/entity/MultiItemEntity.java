package com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity;

/**
 * A row of a BaseMultiItemQuickAdapter: its type picks the layout, and it carries one payload.
 */
public interface MultiItemEntity {

    int getItemType();

    Object getData();

    void setData(Object data);
}
