package com.tortarel.JustErp.lib.logic.config;

@Deprecated
public class MapiConfig {
    /***
     * 订单搜索界面
     */
    public final static String URL_SEARCH = "/mobile/h5/erp/order/list.aspx?search=";

    /***
     * 参数设置
     */
    public final static String URL_WMS_SETTING = "/mobile/service/base/setting.aspx";

}
