/*
 * Groups purchase lines under one supplier; each line names a SKU, its quantity and purchase price
 * as strings, plus related fairOrderIds.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.util.ArrayList;

public class PurchaseOrderItemModel {

    public String supplierId;//供应商ID
    public String supplierName;//供应商名称


    public ArrayList<ItemModel> itemList;

    public static class ItemModel {
        public String skuId;//变种Id
        public String qty;//数量
        public String price;//进货价
        public ArrayList<String> fairOrderIds;
    }
}
