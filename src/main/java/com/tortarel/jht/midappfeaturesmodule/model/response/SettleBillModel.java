/*
 * Holds a customer's settlement bill for a date range as strings, on top of the share fields from
 * IShareUrlModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.model.response.share.IShareUrlModel;

public class SettleBillModel extends IShareUrlModel {

    public String cusName;
    public String beginDate;
    public String endDate;
    public String beforBeginDateAr;
    public String endBeginDateAr;
    public String ar;
    public String url;
}
