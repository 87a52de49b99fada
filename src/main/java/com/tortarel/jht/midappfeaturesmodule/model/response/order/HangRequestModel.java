/*
 * Query filter for suspended orders. Defaults for status, the date range, the range label and the
 * warehouse labels are filled in when an instance is created.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order;

import com.tortarel.jht.basemodule.utils.DateUtil;

public class HangRequestModel {
    public String status = "Confirmed";
    public String cusId;
    public String skuId;
    /**
     * The two dates come from DateUtil.getNextDay with the YMD pattern and offsets -6 and 0. They
     * are computed once per instance, and dateStr holds the matching label.
     */
    public String beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
    public String endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
    public String wmsCoId;
    public String outWhId;
    public String inWhId;
    public String curUserId;
    public String iId;
    public String operator;
    public String operatorName;
    public String dateStr = "近7天";
    public String hangOrderType;
    public String outWmsName = "调出仓";
    public String inWmsName = "调入仓";
    public String inWmsCoId;

}
