/*
 * Holds goods-list search filters, including ten generic slots other1 to other10 that clearOther
 * resets and bindOtherData fills by column title. Calling clearOther before bindOtherData leaves
 * exactly one slot set; bindOtherData alone keeps values from earlier calls.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsListRequestModel implements Serializable {
    public ArrayList<String> cIds;
    public ArrayList<String> labels;
    public ArrayList<String> excludeLabels;
    public String keyword;
    public ArrayList<String> brands;
    /**
     * Fuzzy matching, ordered by created descending, is the default.
     */
    public boolean isFuzzy = true;
    public String orderByStr = "created";
    public String sortType = "desc";

    //参与sku数量库存的修改
    public boolean isDelSkuQty;
    public String qtyType = "实际库存";
    public String wmsCoIds;//仓库权限，与库存视角一起用

    public String beginCreated;//搜索条件中的录入日期开始日期
    public String endCreated;//搜索条件中的录入日期结束日期

    /**
     * The sale-price setting defaults to the literal "所有" and SKU status to "启用", while the
     * boolean isEnabled starts false.
     */
    public String isSetSalePrice = "所有";
    public String skuStatus = "启用";
    public boolean isEnabled;//商品状态（启用、停用）
    public boolean onlyShowCombine;//只显示组合装

    public String other1;
    public String other2;
    public String other3;
    public String other4;
    public String other5;
    public String other6;
    public String other7;
    public String other8;
    public String other9;
    public String other10;

    public String cId;//商品分类
    public String supplierId;//供应商id
    public String wmsStr;//查询门店列表使用
    public String iId;//商品编码
    public String cIdsName="";//分类名称

    public String containsLables;//包含其中任一标签
    public String noContainsLables;//不包含以下任一标签

    public String supplierName;

    public boolean isExactSearch;//款码精确查询

    public String jx; //经销商

    public boolean limitResultByBindInfo=false;

    /**
     * Sets all ten slots to null so the next request carries none of them.
     */
    public void clearOther(){
        other1=null;
        other2=null;
        other3=null;
        other4=null;
        other5=null;
        other6=null;
        other7=null;
        other8=null;
        other9=null;
        other10=null;
    }


    /**
     * Matches titleText case-insensitively, so "Other3" or "OTHER3" both set other3. A title
     * outside other1 to other10 changes nothing, and a null titleText throws because toLowerCase
     * is called on it.
     */
    public void bindOtherData(String titleText, String otherData) {
        switch (titleText.toLowerCase()) {
            case "other1":
                other1 = otherData;
                break;
            case "other2":
                other2 = otherData;
                break;
            case "other3":
                other3 = otherData;
                break;
            case "other4":
                other4 = otherData;
                break;
            case "other5":
                other5 = otherData;
                break;
            case "other6":
                other6 = otherData;
                break;
            case "other7":
                other7 = otherData;
                break;
            case "other8":
                other8 = otherData;
                break;
            case "other9":
                other9 = otherData;
                break;
            case "other10":
                other10 = otherData;
                break;
        }
    }
}
