/*
 * Holds in/out report filters with paging and a nested sort order. It supports clone so a copy can
 * be edited apart from the original.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.alibaba.fastjson.annotation.JSONField;
import com.tortarel.jht.basemodule.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class InoutReportRequestModel implements Serializable, Cloneable {
    public String timeType = "order_date";
    public String beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
    public String endDate = DateUtil.getNextDay(DateUtil.YMD, 0);

    public int wmsCoId;
    public String shopId;
    public String iId = "";
    public String skuId = "";
    /**
     * fastjson neither writes nor reads goodsText, so it never appears in the request JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    public String goodsText = "";

    public ArrayList<String> cusIds = new ArrayList<>();
    public String supplierId = "";
    public OrderBy sortBy = new OrderBy();
    public String groupFld = "i_id";
    public int pageIndex = 1;
    public int pageSize = 20;
    public ArrayList<String> shopIds;
    public ArrayList<String> wmsCoIds;

    /**
     * transient keeps these display names out of Java serialization.
     */
    public transient String shopNames = "";
    public transient String wmsCoNames = "";
    public String dateStr = "今天";
    public String cusName = "";
    public String wmsCoName = "";
    public String shopName = "";

    /**
     * super.clone copies every field shallowly; cusIds and sortBy are then replaced with fresh
     * copies, so editing them on the clone leaves this object alone. shopIds and wmsCoIds remain
     * shared lists. Because the class implements Cloneable, super.clone does not throw here, and
     * the null return is not reached.
     */
    @Override
    public InoutReportRequestModel clone() {
        try {
            InoutReportRequestModel cloneData = (InoutReportRequestModel) super.clone();
            ArrayList<String> cusIdTmp = new ArrayList<>(this.cusIds.size());
            cusIdTmp.addAll(cusIds);
            cloneData.cusIds = cusIdTmp;
            cloneData.sortBy = sortBy.clone();
            return cloneData;
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }


    public static class OrderBy implements Serializable, Cloneable {
        public String field = "lack_qty";
        public String sort = "desc";

        public OrderBy() {

        }

        /**
         * OrderBy holds only two Strings, so the shallow copy from super.clone is already
         * independent.
         */
        @Override
        public OrderBy clone() {
            try {
                return (OrderBy) super.clone();
            } catch (CloneNotSupportedException e) {
                return new OrderBy();
            }
        }
    }

}
