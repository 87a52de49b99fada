/*
 * Groups a list of payment records with a single payment date, which defaults to empty.
 */
package com.tortarel.juhuotong.speed.model;

import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;

import java.util.ArrayList;

/**
 * 存储多次付款时间和信息
 */
public class PayMulModel {
    public ArrayList<OrderDetailModel.PaysBean> paysBeans;
    public String pay_date = "";
}
