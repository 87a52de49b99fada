/*
 * Holds home report filters that default to a single-day window: both dates use day offset 0, and
 * both dateType fields start as "Day".
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.jht.basemodule.utils.DateUtil;

import java.util.ArrayList;

public class HomeReportRequestModel {

    public String dateType = "Day";
    public String beginDate = DateUtil.getNextDay(DateUtil.YMD,0);
    public String endDate = DateUtil.getNextDay(DateUtil.YMD,0);
    public ArrayList<String> wmsCoIds;
    public ArrayList<String>  shopIds;
    public String dateTypeStr="Day";
    public String qtyType;
}
