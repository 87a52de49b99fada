/*
 * Holds goods recommendation filters, with price and stock ranges kept as strings, plus paging
 * that starts on page 1 with 40 rows.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.util.ArrayList;

public class RecommendGoodsRequestModel {
    public ArrayList<String> cIds;//产品类型
    public ArrayList<String> labels;
    public ArrayList<String> excludeLabels;
    public String iIdOrName;
    public ArrayList<String> brands;
    public String salePriceMin;
    public String salePriceMax;
    public String wmsCoId;//所属仓库ID
    public String stockQtyMin; //库存量最小值
    public String stockQtyMax; //库存量最大值


    /**
     * With isAsc false, results sort descending by Created by default.
     */
    public String sortType="Created";//排序
    public boolean isAsc=false;
    public String createdStart;
    public String createdEnd;
    /**
     * isEnabled is the string "true", not a boolean.
     */
    public String isEnabled="true";
    public int current=1;
    public int pageSize=40;
}
