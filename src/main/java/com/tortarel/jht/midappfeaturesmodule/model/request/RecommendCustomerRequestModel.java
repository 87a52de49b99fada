/*
 * Holds customer recommendation search filters with paging. It starts on page 1 with 40 rows,
 * sorted ascending by the Flag key.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.util.ArrayList;

public class RecommendCustomerRequestModel {
    public String searchText="";
    public ArrayList<String> cusLabels;//买家标记

    public String sortType="Flag";//最后交易日期、总交易额、买家标记
    public String lastTradeBeginDate;
    public String lastTradeEndDate;
    public boolean isAsc=true;
    public String tradeDays;
    public String level;
    public String status;
    public int current=1;
    public int pageSize=40;

}
