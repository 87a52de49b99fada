/*
 * Returns fund flow totals as strings, each paired with a WaterFlowAmountModel series for its
 * chart, plus a row list of WaterFlowItemModel entries; all lists start null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.util.ArrayList;

public class WaterFlowResultModel {
    /**
     * 收入
     */
    public String income;
    /**
     * 收入-曲线图
     */
    public ArrayList<WaterFlowAmountModel> incomeItems;
    /**
     * 支出
     */
    public String expend;
    /**
     * 支出-曲线图
     */
    public ArrayList<WaterFlowAmountModel> expendItems;
    /**
     * 净收入
     */
    public String netIncome;
    /**
     * 净收入-曲线图
     */
    public ArrayList<WaterFlowAmountModel> netIncomeItems;

    public ArrayList<WaterFlowItemModel> items;
}
