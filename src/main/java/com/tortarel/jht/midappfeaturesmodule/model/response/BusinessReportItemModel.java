/*
 * One dated point of a BusinessReportModel series: a float amount and its ring ratio as a string.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

public class BusinessReportItemModel {
    public String date;
    public float amount;
    public String ringRatio;
}
