/*
 * One point of a series in WaterFlowResultModel; amount and percent are floats, unlike the string
 * totals there.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

public class WaterFlowAmountModel {
    public String date;
    public float amount;
    public float percent;
    public String payment;
}
