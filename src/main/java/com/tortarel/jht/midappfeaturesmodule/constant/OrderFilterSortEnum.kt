package com.tortarel.jht.midappfeaturesmodule.constant

/**
 * 筛选项顺序：
 * 订单号，仓库、店铺、包含订单标签、排除订单标签、商品、客户标签，欠款状态、确认状态、其他、业务员、
 * 收件姓名、收件手机、快递公司、快递单号、备注、货运交接、合并拆分、库存状态
 */
enum class OrderFilterSortEnum(val type:String,val des:String) {

    //单号
    ORDER_NUMBER("订单号","订单号"),
    //仓库
    WAREHOUSE("仓库","仓库"),
    //店铺
    SHOP("店铺","店铺"),
    //包含订单标签
    ORDER_LABEL("包含订单标签","包含订单标签"),
    //排除订单标签
    ORDER_EXCLUDE_LABEL("排除订单标签","排除订单标签"),
    //商品
    GOOD("商品","商品"),
    //客户标签
    CUSTOMER_LABEL("客户标签","客户标签"),
    //欠款状态
    AR_STATUS("欠款状态","欠款状态"),
    //确认状态
    CONFIRM_STATUS("确认状态","确认状态"),
    //其他
    OTHER_STATUS("其他状态","其他状态"),
    //业务员
    CLERK("业务员","业务员"),
    //收件姓名
    RECEIVE_NAME("收件姓名","收件姓名"),
    //收件手机
    RECEIVE_PHONE("收件手机","收件手机"),
    //快递公司
    TRACKING_COMPANY("快递公司","快递公司"),
    //快递单号
    TRACKING_NUMBER("快递单号","快递单号"),
    //备注
    REMARK("备注","备注"),
    //货运交接
    HANDOVER("货运交接","货运交接"),
    //合并拆分
    MERGE_SPLIT("合并拆分","合并拆分"),
    //库存状态
    STOCK_STATUS("库存状态","库存状态"),
}
