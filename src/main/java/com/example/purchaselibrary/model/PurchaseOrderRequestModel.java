/*
 * Holds the parameters of a purchase order query. start_time and end_time are computed anew for
 * each instance by DateUtil.getNextDay in YMD format, with offsets -2 and 0. Sorting defaults to
 * created, descending, and paging to page 1 with 10 rows.
 */
package com.example.purchaselibrary.model;

import com.tortarel.jht.basemodule.utils.DateUtil;

public class PurchaseOrderRequestModel {
    /**
     * The fields a key search can target; new requests start with SUPPLIER.
     */
    public enum KeySearchTypeEnum {
        SUPPLIER, IID, POID, REMARK
    }

    public String supplier_name;
    public String supplier_id;
    public String i_id;
    public String po_id;
    public String start_time = DateUtil.getNextDay(DateUtil.YMD, -2);
    public String end_time = DateUtil.getNextDay(DateUtil.YMD, 0);
    public String status = "已确认";
    public String order_fld = "created";
    public String order_type = "desc";
    public String remark;
    public String take_type = "采购建议拿货";
    public int page_index = 1;
    public int page_size = 10;
    public KeySearchTypeEnum keySearchTypeEnum = KeySearchTypeEnum.SUPPLIER;
    public String key;
    public String location;
}
