/*
 * Carries balance search filters: a date window, paging, and a status list that statussChange
 * rebuilds from a display label.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.jht.basemodule.utils.DateUtil;

import java.util.ArrayList;

public class BalanceRequestModel {
    public String cusId = "";
    /**
     * Both dates are fixed when the object is built, using day offsets -6 and 0.
     */
    public String beginDate =  DateUtil.getNextDay(DateUtil.YMD, -6);
    public String endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
    public ArrayList<String> payments;
    public ArrayList<String> statuss = new ArrayList<>();
    public String creator;
    public int pageIndex = 1;
    public int pageSize = 20;
    public String status;
    public ArrayList<Integer> payTypes;
    public ArrayList<Integer> types;

    /**
     * Starts with Confirmed and Finished selected.
     */
    public BalanceRequestModel() {
        statussChange("已生效");
    }

    /**
     * The list is cleared first, so repeated calls never add up. Only the exact label "已生效" yields
     * Confirmed and Finished; any other value, null included, yields Cancelled.
     */
    public void statussChange(String status){
        statuss.clear();
        if("已生效".equals(status)){
            statuss.add("Confirmed");
            statuss.add("Finished");
        }else {
            statuss.add("Cancelled");
        }
    }
}
