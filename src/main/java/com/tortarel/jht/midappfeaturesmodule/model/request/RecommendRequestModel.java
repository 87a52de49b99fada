/*
 * Holds the filters, sort order and paging for a recommended-goods query in public fields, with
 * the price, stock and date bounds kept as strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.util.ArrayList;

/**
 * 推荐商品查询条件
 **/

public class RecommendRequestModel {
    public String createdStart;
    public String createdEnd;
    public String salePriceMin;
    public String salePriceMax;
    public String stockQtyMin;
    public String stockQtyMax;
    public ArrayList<String> excludeLabels;
    public ArrayList<String> labels;
    public ArrayList<String> cIds;
    public ArrayList<String> brands;
    public String iIdOrName;//商品编码 或者名称
    public String wmsCoId;
    public String sortType;
    public boolean isAsc;
    public int current;
    public int pageSize;

    /**
     * Defaults to newest first: sort by Created descending, first page, 40 rows per page.
     */
    public RecommendRequestModel(){
        this.sortType = "Created";
        this.isAsc = false;
        this.current = 1;
        this.pageSize = 40;
    }

}
