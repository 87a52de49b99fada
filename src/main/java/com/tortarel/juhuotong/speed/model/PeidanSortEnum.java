/*
 * Sort options, each with a numeric index and a display label.
 */
package com.tortarel.juhuotong.speed.model;

//配单排序方式
public enum PeidanSortEnum {

    SORT_BY_BIN(0, "仓位排序"),
    SORT_BY_STOCK(1, "库存仓位排序"),
    SORT_BY_IID(2, "按款排序");

    public String tag;
    public int index;
    /**
     * Index values run from 0 to 2 in declaration order, so they match ordinal().
     */
    PeidanSortEnum(int index, String tag) {
        this.index = index;
        this.tag = tag;
    }
}
