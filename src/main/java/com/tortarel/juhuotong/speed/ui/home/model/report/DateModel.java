/*
 * One selectable report date range: the begin and end dates plus the text shown for it. Whether it
 * is currently chosen is tracked in isSelected.
 */
package com.tortarel.juhuotong.speed.ui.home.model.report;

public class DateModel {
    /**
     * 开始日期
     */
    public String beginDate;
    /**
     * 结束日期
     */
    public String endDate;
    /**
     * 展示的日期文案
     */
    public String dateStr;
    public boolean isSelected;

    /**
     * isSelected is not set here, so every new range starts unselected.
     */
    public DateModel(String beginDate, String endDate, String dateStr) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.dateStr = dateStr;
    }
}
