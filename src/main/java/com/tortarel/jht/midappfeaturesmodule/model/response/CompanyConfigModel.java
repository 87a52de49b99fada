/*
 * Five boolean company settings, each false until set.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

/**
 * description :自定义配置
 */
public class CompanyConfigModel {
    public boolean editPlanDeliveryDate;
    public boolean colorTip;
    public boolean editSingleItemAmount;
    public boolean boxMode;
    public boolean editSoId;
}
