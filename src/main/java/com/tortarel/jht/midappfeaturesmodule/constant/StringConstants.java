/*
 * Holds the module's shared string constants. These are two customer-service chat URL prefixes
 * whose partnerId parameter is left empty at the end, so any id has to be appended, plus a shop
 * link, a set of single-segment labels, and many permission keys. Each key starts with "@", names
 * a top-level section, then narrows with "-" segments to a page and an action. A finer key
 * therefore begins with a coarser key's text plus "-". The class has no methods or state of its
 * own; callers read the fields directly, and any comparison must match these values character for
 * character.
 */
package com.tortarel.jht.midappfeaturesmodule.constant;

/**
 * 业务相关常量
 */

public class StringConstants {
    /**客服打开地址*/
    public final static String CUSTOM_SERVICE_V6 = "https://chat.sobot.com/chat/h5/v6/index.html?sysnum=YOUR_SOBOT_SYS_NUM&groupid=YOUR_SOBOT_GROUP_ID&source=2&channelid=19&partnerId=";
    /**客服旧版地址*/
    public final static String CUSTOM_SERVICE_V1 = "https://chat.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2&partnerId=";
    /**购物车地址*/
    public final static String PRINTER_SHOP_CART_URL = "https://m.tb.cn/h.4bMOWbA?sm=3823c0";


    /**
     * LABLE1 to LABLE5 are single-segment section keys that later keys extend; for example
     * PERMISSION_BILLING_SALE is LABLE2's text followed by two more segments.
     */
    public static final String LABLE1 = "@选款";
    public static final String LABLE2 = "@开单";
    public static final String LABLE3 = "@配单";
    public static final String LABLE4 = "@单据";
    public static final String LABLE5 = "@更多";
    /**
     * LABLE6 has no "-" separator and is the same text as the second element of LABEL7.
     */
    public static final String LABLE6 = "@业务单据";


    /**
     * LABEL7 mixes section-level and page-level keys in one fixed order of eleven entries: the
     * first two equal LABLE3 and LABLE6, the last begins with LABLE3 plus "-", and the rest begin
     * with LABLE5 plus "-".
     */
    public final static String[] LABEL7 = {"@配单", "@业务单据", "@更多-查看库存", "@更多-缺货报表", "@更多-设置", "@更多-消息", "@更多-个人资料",  "@更多-销量报表", "@更多-销售单", "@更多-进货单","@配单-取消订单"};

    /**
     * No other constant here begins with this section key, so it has no child keys.
     */
    public static final String REPORT = "@报表";


    /**商品权限*/
    public final static String PERMISSION_GOODS_ADD = "@更多-商品管理-新增商品";
    /**
     * Each goods key is PERMISSION_MORE_PRODUCT's text plus one action segment, e.g. section,
     * page, then action, making three segments.
     */
    public final static String PERMISSION_GOODS_UPDATE = "@更多-商品管理-修改商品";
    public final static String PERMISSION_GOODS_DELETE = "@更多-商品管理-删除商品";
    public final static String PERMISSION_GOODS_COPY = "@更多-商品管理-复制商品";
    /**
     * The "/" inside the last segment is part of that segment's text; only "-" separates levels.
     */
    public final static String PERMISSION_GOODS_ENABLE_GOODS = "@更多-商品管理-启用/停用商品";
    public final static String PERMISSION_GOODS_SHARE = "@更多-商品管理-分享商品";
    public final static String PERMISSION_GOODS_PRINT = "@更多-商品管理-打印条码";
    public final static String PERMISSION_GOODS_SET_RECOMMEND = "@更多-商品管理-设置推荐商品";
    public final static String PERMISSION_GOODS_SET_HOT = "@更多-商品管理-设置热销商品";
    public final static String PERMISSION_GOODS_EXPORT = "@更多-商品管理-导出商品";
    public final static String PERMISSION_GOODS_SET_SUPPLIER = "@更多-商品管理-设置供应商";

    /**开单权限*/
    public final static String PERMISSION_BILLING_PURCHASEORDER = "@更多-采购单";
    /**
     * PERMISSION_BILLING_PURCHASEORDER sits under the LABLE5 section while PERMISSION_BUY_ORDER
     * below sits under LABLE2, so the two values differ despite similar names.
     */
    public final static String PERMISSION_BILLING_SALEORDER = "@开单-销售单";
    public final static String PERMISSION_BILLING_BOOKORDER = "@开单-订货单";
    public final static String PERMISSION_BILLING_STALL_RECEIVE_GOODS = "@开单-档口收货";
    public final static String PERMISSION_BILLING_CHECKIN = "@开单-进货单";
    /**
     * These three keys are one level deeper than PERMISSION_BILLING_SALEORDER, whose text each
     * begins with.
     */
    public final static String PERMISSION_BILLING_SALE = "@开单-销售单-销售";
    public final static String PERMISSION_BILLING_RETURN = "@开单-销售单-退货";
    public final static String PERMISSION_BILLING_CHANGE_PRICE = "@开单-销售单-改价";
    public final static String PERMISSION_BILLING_EXPRESS = "@开单-货运交接";
    public final static String PERMISSION_BILLING_CUSTOMER_SIGN = "@开单-客户签收";
    public final static String PERMISSION_BILLING_STOCKTAKING = "@开单-盘点单";
    public final static String PERMISSION_BILLING_REQUISITIO = "@开单-调拨单";
    /**
     * Like the three keys above, these extend PERMISSION_BILLING_SALEORDER with one more segment.
     */
    public final static String PERMISSION_BILLING_DEL_HANG_ORDER = "@开单-销售单-删除挂单记录";
    public final static String PERMISSION_BILLING_CAL_EXPRESS = "@开单-销售单-快递";
    public final static String PERMISSION_BILLING_CAL_XCQH = "@开单-销售单-现场取货";
    public final static String PERMISSION_BUY_ORDER = "@开单-采购单";

    /**
     * PERMISSION_SCAN_SKU begins with LABLE1, not LABLE2, although it is declared beside the
     * billing keys.
     */
    public final static String PERMISSION_SCAN_SKU = "@选款-扫描开单";
    /**
     * The keys from here to PERMISSION_STOCK_REPORT are page-level keys under the LABLE5 section.
     */
    public final static String PERMISSION_SALE_REPORT = "@更多-销售主题分析";
    public final static String PERMISSION_ORDER_JIZHANG = "@更多-记账";
    public final static String PERMISSION_PAY_SET = "@更多-收款设置";
    public final static String PERMISSION_WAREHOUSE = "@更多-仓库管理";
    public final static String PERMISSION_STOCK_REPORT = "@更多-库存报表";

    /**单据权限*/
    public final static String PERMISSION_SEARCH_SKU = "@选款-按款搜";
    /**
     * The two keys after this one extend PERMISSION_ORDER_CHUKU's text with an action segment.
     */
    public final static String PERMISSION_ORDER_CHUKU = "@单据-出库单";
    public final static String PERMISSION_ORDER_CHUKU_CANCEL_DISTRIBUTION = "@单据-出库单-取消配货";
    public final static String PERMISSION_ORDER_CHUKU_INVALID = "@单据-出库单-作废";

    public final static String PERMISSION_ORDER_RUKU = "@单据-入库单";
    /**
     * This value differs from PERMISSION_BILLING_SALEORDER only in its first segment (LABLE4
     * instead of LABLE2), so the two never compare equal.
     */
    public final static String PERMISSION_ORDER_SALE = "@单据-销售单";
    /**
     * The keys through PERMISSION_ORDER_ZUOFEI each extend PERMISSION_ORDER_SALE with one action
     * segment.
     */
    public final static String PERMISSION_ORDER_MODIFY="@单据-销售单-修改订单";
    public final static String PERMISSION_ORDER_DETAIL = "@单据-销售单-单据详情";
    public final static String PERMISSION_ORDER_PEIFAHUO = "@单据-销售单-配发货";
    public final static String PERMISSION_ORDER_EXPORT = "@单据-销售单-导出";
    public final static String PERMISSION_ORDER_COLLECTION = "@单据-销售单-收款";
    public final static String PERMISSION_ORDER_STOCK_ARRANGEMENT = "@单据-销售单-按库存安排配发货";
    public final static String PERMISSION_ORDER_LEFT_UNSENT = "@单据-销售单-剩余部分不发货";
    public final static String PERMISSION_ORDER_SWITCH_RETURN = "@单据-销售单-转退货";
    public final static String PERMISSION_ORDER_ZUOFEI = "@单据-销售单-作废订单";

    public final static String PERMISSION_ORDER_BOOK = "@单据-订货单";

    /**
     * The four keys after this one extend PERMISSION_ORDER_DIAOBO's text.
     */
    public final static String PERMISSION_ORDER_DIAOBO = "@单据-调拨单";
    public final static String PERMISSION_ORDER_DIAOBO_MODIFY = "@单据-调拨单-修改调拨单";
    public final static String PERMISSION_ORDER_DIAOBO_INVALID = "@单据-调拨单-作废调拨单";
    public final static String PERMISSION_ORDER_DIAOBO_END = "@单据-调拨单-调拨完成";
    public final static String PERMISSION_ORDER_DIAOBO_END_RECEIPT_GOODS= "@单据-调拨单-确认收货";

    public final static String PERMISSION_ORDER_STOCKTAKING = "@单据-盘点单";
    /**
     * Extends PERMISSION_ORDER_STOCKTAKING, which is declared just above.
     */
    public final static String PERMISSION_ORDER_STOCKTAKING_CONFIRM = "@单据-盘点单-确认盘点";
    public final static String PERMISSION_ORDER_FACTORY = "@单据-工厂进度";
    /**
     * The INSOCKET keys extend PERMISSION_ORDER_RUKU from further up, not a key near them.
     */
    public final static String PERMISSION_INSOCKET_MODIFY = "@单据-入库单-修改订单";
    public final static String PERMISSION_INSOCKET_ZUOFEI = "@单据-入库单-作废订单";
    public final static String PERMISSION_INSOCKET_CONFIRM = "@单据-入库单-确认入库";

    /**更多权限*/
    public final static String PERMISSION_MORE_PRODUCT = "@更多-商品管理";
    public final static String PERMISSION_MORE_POINT_MAANGE = "@更多-节点管理";
    /**
     * This key and the five supplier keys below share a section-and-page prefix that no constant
     * holds by itself.
     */
    public final static String PERMISSION_MORE_SUPPLIER_RECHARGE_WITHDRAWAL = "@更多-供应商管理-供应商充值/提现";
    /**  供应商管理相关权限标识*/
    /**  查看清账记录*/
    public final static String PERMISSION_MORE_SUPPLIER_VIEW_CLEAR_ACCOUNT_RECORD = "@更多-供应商管理-查看清账记录";
    /**  作废清账记录*/
    public final static String PERMISSION_MORE_SUPPLIER_INVALID_CLEAR_ACCOUNT_RECORD = "@更多-供应商管理-作废清账记录";
    /**  生成对账单*/
    public final static String PERMISSION_MORE_SUPPLIER_GENERATE_ACCOUNT_STATEMENT = "@更多-供应商管理-生成对账单";
    /**  查看对账单*/
    public final static String PERMISSION_MORE_SUPPLIER_VIEW_ACCOUNT_STATEMENT = "@更多-供应商管理-查看对账单";
    /**  导出对账单*/
    public final static String PERMISSION_MORE_SUPPLIER_EXPORT_ACCOUNT_STATEMENT = "@更多-供应商管理-导出对账单";


    /**
     * The keys from here down mostly sit under the LABLE5 section; their order is by name more
     * than by page.
     */
    public final static String PERMISSION_MORE_BILL = "@更多-账单";
    public final static String PERMISSION_MORE_CUSTOM = "@更多-客户管理";
    public final static String PERMISSION_MORE_BUYER_ANALYSIS = "@更多-采购商分析";
    public final static String PERMISSION_MORE_CATEGORY_ANALYSIS = "@更多-分类分析";
    public final static String PERMISSION_MORE_COMMODITY_ANALYSIS = "@更多-商品分析";
    /**
     * Each PERMISSION_MORE_CUSTOM_ key below extends PERMISSION_MORE_CUSTOM's text by one segment.
     */
    public final static String PERMISSION_MORE_CUSTOM_ADD_ADDRESS = "@更多-客户管理-新增地址";
    public final static String PERMISSION_MORE_CUSTOM_ADD_INITIAL_DEBT = "@更多-客户管理-新增初始欠款";
    public final static String PERMISSION_MORE_CUSTOM_CHECK_CUS_MOBILE = "@更多-客户管理-查看客户手机号";
    public final static String PERMISSION_MORE_CUSTOM_DEL_ADDRESS = "@更多-客户管理-删除地址";
    /**
     * The keys named DRP and those named SUPPLIER from 141 on are siblings under the same customer
     * page.
     */
    public final static String PERMISSION_MORE_CUSTOM_DRP = "@更多-客户管理-采购商查看";
    // 新建采购商权限标识
    public final static String PERMISSION_MORE_CUSTOM_DRP_ADD = "@更多-客户管理-新建采购商";
    public final static String PERMISSION_MORE_CUSTOM_DRP_CHANGE = "@更多-客户管理-修改采购商";
    public final static String PERMISSION_MORE_CUSTOM_DRP_DEBT_AMOUNT = "@更多-客户管理-设置客户欠款额度";
    public final static String PERMISSION_MORE_CUSTOM_DRP_DEBT_DEPOSIT_AND_WITHDRAWAL = "@更多-客户管理-采购商充值/提现";
    public final static String PERMISSION_MORE_CUSTOM_DRP_DEBT_ENABLE_DISABLE = "@更多-客户管理-采购商启用/停用";
    public final static String PERMISSION_MORE_CUSTOM_DRP_LEVEL_DEBT_AMOUNT = "@更多-客户管理-设置客户等级欠款额度";
    public final static String PERMISSION_MORE_CUSTOM_DRP_PAY_MONEY = "@更多-客户管理-采购商清账";
    public final static String PERMISSION_MORE_CUSTOM_INITIAL_DEBT = "@更多-客户管理-修改初始欠款";
    public final static String PERMISSION_MORE_CUSTOM_MODIFY_LEVEL = "@更多-客户管理-修改客户等级";
    public final static String PERMISSION_MORE_CUSTOM_STATEMENT_EXPORT = "@更多-客户管理-对账单导出";
    public final static String PERMISSION_MORE_CUSTOM_STATEMENT_REVIEW = "@更多-客户管理-对账单查看";
    public final static String PERMISSION_MORE_CUSTOM_SUM_DATA = "@更多-客户管理-汇总数据";
    public final static String PERMISSION_MORE_CUSTOM_SUPPLIER = "@更多-客户管理-供应商查看";
    public final static String PERMISSION_MORE_CUSTOM_SUPPLIER_ADD = "@更多-客户管理-新建供应商";
    public final static String PERMISSION_MORE_CUSTOM_SUPPLIER_CHANGE = "@更多-客户管理-修改供应商";
    public final static String PERMISSION_MORE_CUSTOM_SUPPLIER_DEBT_ENABLE_DISABLE = "@更多-客户管理-供应商启用/停用";
    public final static String PERMISSION_MORE_CUSTOM_SUPPLIER_PAY_MONEY = "@更多-客户管理-供应商清账";
    public final static String PERMISSION_MORE_CUSTOM_UPDATE_ADDRESS = "@更多-客户管理-修改地址";
    public final static String PERMISSION_MORE_CUSTOM_VERIFY = "@更多-客户管理-采购商审核/终止合作";
    /**
     * Shares its last segment with PERMISSION_MORE_SUPPLIER_INVALID_CLEAR_ACCOUNT_RECORD but not
     * its page segment, so the two values are distinct.
     */
    public final static String PERMISSION_MORE_CUSTOM_VOID_ACCOUNTING_RECORD = "@更多-客户管理-作废清账记录";
    public final static String PERMISSION_MORE_CUSTOM_VOID_CUSTOMER_RECHARGE_WITHDRAWAL = "@更多-客户管理-作废采购商充值/提现";
    /**
     * The "/" here is inside a single segment and is not a level separator.
     */
    public final static String PERMISSION_MORE_CUSTOM_VOID_UPDATE_RECHARGE_WITHDRAWAL_DATE = "@更多-客户管理-修改客户充值/提现时间";
    public final static String PERMISSION_MORE_EMPLOY = "@更多-员工管理";
    public final static String PERMISSION_MORE_INOUT_REPORT = "@更多-出库报表";
    public final static String PERMISSION_MORE_MANAGEMENT_ANALYSIS = "@更多-经营分析";
    public final static String PERMISSION_MORE_MOBILE_MSG = "@更多-短信发送记录";
    public final static String PERMISSION_MORE_MSG_MOTICE = "@更多-消息通知";
    public final static String PERMISSION_MORE_PAY = "@更多-支付";
    public final static String PERMISSION_MORE_PRINT_SET = "@更多-打印设置";
    /**
     * Extends PERMISSION_MORE_PRODUCT like the goods keys near the top, though it is declared
     * among the other LABLE5 keys.
     */
    public final static String PERMISSION_MORE_PRODUCT_MODIFY_STOCK = "@更多-商品管理-修改库存";
    public final static String PERMISSION_MORE_QRCODE = "@更多-我的小程序店铺";
    public final static String PERMISSION_MORE_QUICK = "@更多-快速入门";
    public final static String PERMISSION_MORE_RUNNING_WATER_BILL = "@更多-流水账单";
    public final static String PERMISSION_MORE_SALESPERSON_ANALYSIS = "@更多-业务员分析";
    public final static String PERMISSION_MORE_SUPPLIER_ANALYSIS = "@更多-供应商分析";
    public final static String PERMISSION_MORE_SYSTEM_SET = "@更多-系统设置";
    public final static String PERMISSION_MORE_TRADE = "@更多-交易流水";
    /**
     * Despite its name, this key extends PERMISSION_MORE_CUSTOM, so it belongs with the customer
     * keys.
     */
    public final static String PERMISSION_MORE_UPDATE_SELLER = "@更多-客户管理-修改业务员";
    public final static String PERMISSION_MORE_ZHBB = "@更多-综合报表";
    public final static String PERMISSION_MORE_BIN = "@更多-商品仓位绑定及查询";
    /**
     * A section-level key with no "-", unrelated by prefix to any other constant here.
     */
    public final static String PERMISSION_I_AM_CUSTOMER = "@我是采购商";

    /** 选择地址key值*/
    public static final String ADDRESS_SELECT_KEY = "address_select_key";


    /**
     * 分批发货标题
     */
    public static final String PART_DISTRIBUTE_TITLE = "分批发货";
}
