/*
 * Holds order-booking search filters. The constructor preloads a default status list, and
 * getStatusValue maps display status labels to the status codes that list holds.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.jht.basemodule.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class BookOrderSearchRequestModel implements Serializable {

    public ArrayList<String> oIds = new ArrayList<>();
    public ArrayList<String> statuss = new ArrayList<>();
    public String shopName;
    public String ownerId;
    public String remark;
    public String hasPay;

    public String dateType = "order_date";
    public String beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
    public String endDate = DateUtil.getNextDay(DateUtil.YMD, 0);

    public String shopId = "";
    public String iId;
    public String skuId;
    public String cusId;

    public ArrayList<String> includeLabels = new ArrayList<>();
    public ArrayList<String> excludeLabels = new ArrayList<>();

    /**
     * transient keeps the paging values out of Java serialization.
     */
    public transient int page_size = 30;
    public transient int page_index = 1;

    /**
     * Starts with NotSend, PartSend and Completed selected; Send and Deleted are not in the
     * default list.
     */
    public BookOrderSearchRequestModel() {
        statuss.add("NotSend");
        statuss.add("PartSend");
        statuss.add("Completed");
    }

    /**
     * Returns the code for an exact label match and "" for any other label; for example, "部分发货"
     * gives PartSend. statusName must not be null, because equals is called on it.
     */
    public String getStatusValue(String statusName) {
        if (statusName.equals("未发货"))
            return "NotSend";
        if (statusName.equals("部分发货"))
            return "PartSend";
        if (statusName.equals("全部发货"))
            return "Send";
        if (statusName.equals("已结束"))
            return "Completed";
        if (statusName.equals("已作废"))
            return "Deleted";
        return "";
    }

}
