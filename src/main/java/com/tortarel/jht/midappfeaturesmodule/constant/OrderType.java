/*
 * Kinds of order that billing handles. The no-argument helpers read the current kind from the
 * orderType field of the BillingDataManager singleton, so that field must be set before they give
 * meaningful answers. A null kind makes every check false and the label empty.
 */
package com.tortarel.jht.midappfeaturesmodule.constant;

import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;

public enum OrderType {

    SALE_ORDER,         //销售订单
    BOOK_ORDER,         //订货
    PURCHASE_ORDER,     //采购入库
    REQUISITION,        //调拨
    STOCKTAKING,        //盘点
    CHECKGOODS, //扫三码
    KEHUQIANSHOU, //客户签收
    KUAIDIJIAOJIE,//快递交接
    BUY_ORDER;          //采购单
    
    /**
     * Requisition, stocktaking, buy order and book order use the single-sign format, so
     * BillType.getQty leaves their quantities unnegated.
     */
    public static boolean isOnlySale() {
        OrderType orderType = BillingDataManager.getInstance().orderType;
        return REQUISITION == orderType || STOCKTAKING == orderType || BUY_ORDER == orderType || BOOK_ORDER == orderType;//只有销售的格式
    }

    public static boolean isUserCostPrice() {
        return isUserCostPrice(BillingDataManager.getInstance().orderType);
    }
    public static boolean isUserCostPrice(OrderType orderType) {
        return orderType== PURCHASE_ORDER||orderType==BUY_ORDER;
    }
    /**
     * Gives the Chinese name of the current type when it is one of the four isOnlySale types, and
     * an empty string for any other type.
     */
    public static String getNotNegativeType() {
        OrderType orderType = BillingDataManager.getInstance().orderType;
        if(orderType== REQUISITION){return "调拨";}
        else if(orderType== STOCKTAKING){return "盘点";}
        else if(orderType== BUY_ORDER){return "采购单";}
        else if(orderType== BOOK_ORDER){return "订货单";}
        return "";
    }

    public static boolean isDiaoBaoWarehouse() {
        return isDiaoBaoWarehouse(BillingDataManager.getInstance().orderType);
    }

    public static boolean isDiaoBaoWarehouse(OrderType orderType) {
        return orderType == REQUISITION || orderType == PURCHASE_ORDER;
    }
}
