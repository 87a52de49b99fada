/*
 * Holds package-list filters on io_date. Both dates are set once at construction from
 * DateUtil.getNowDateStr, and the other string fields default to empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.jht.basemodule.utils.DateUtil;

/**
 * 包裹列表参数
 */

public class PackListRequestModel {

    public String cusId= "";
    public String dateType= "io_date";
    public String autoId= "";
    public String beginDate = DateUtil.getNowDateStr();
    public String endDate = DateUtil.getNowDateStr();
    public String oId= "";
}
