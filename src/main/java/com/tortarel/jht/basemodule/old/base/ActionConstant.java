/*
 * Holds the action strings that screens send and listen for to signal events such as adding goods,
 * switching warehouses, refreshing orders, printing or logging out. Most values are PREFIX plus a
 * lowercase key, which scopes them to the running app's package, while one block uses bare keys.
 * The bare ones are compile-time constants copied into callers when compiled. The prefixed ones
 * are computed when this class first loads and read from it at runtime. Senders and receivers
 * compare the full string, so two names with the same value are interchangeable.
 */
package com.tortarel.jht.basemodule.old.base;

import com.tortarel.jht.smallmodule.BaseApplication;

public class ActionConstant {

    /**
     * Built once, when the class is initialized, from the application's package name, so
     * BaseApplication.getAppContext() must already return a context by the time any constant here
     * is first read. For a package named a.b the prefix is "a.b.", and ACTION_ADD_NEW_GOODS
     * becomes "a.b.action_add_new_goods".
     */
    private static final String PREFIX = BaseApplication.getAppContext()
            .getPackageName() + ".";



    /** 添加新商品到销售单 */
    public static final String ACTION_ADD_NEW_GOODS = PREFIX + "action_add_new_goods";
    /**
     * Same string as ACTION_TEXT_SHOW1, so an intent sent under either name matches a receiver
     * filtering on the other.
     */
    public static final String ACTION_TEXT_SHOW = PREFIX + "action_search_text_show";
    public static final String ACTION_CHECK_GOODS_SWITCH = PREFIX + "action_check_goods_switch";
    public static final String ACTION_CHECK_KHQS_SWITCH = PREFIX + "action_khqs_goods_switch";
    public static final String ACTION_KUAIDI_JIAOJIE_SWITCH = PREFIX + "action_kuaidi_jiaojie_switch";
    public static final String ACTION_CHECK_GOODS_CLEAR = PREFIX + "action_check_goods_clear";

    public static final String ACTION_TEXT_SHOW1 = PREFIX + "action_search_text_show";
    /**
     * 添加商品成功返回
     */
    public static final String ACTION_ADD_GOODS_RESULT = "action_add_goods_result";
    /**
     * 切换仓库
     */
    public static final String ACTION_CHANGE_WAREHOUSE = "action_change_warehouse";

    /**
     * 修改仓库名称
     */
    public static final String ACTION_CHANGE_WAREHOUSE_NAME = "action_change_warehouse_name";

    /**
     * 切换绑定仓库
     */
    public static final String ACTION_CHANGE_BIND_WAREHOUSE = "action_change_bind_warehouse";
    /**
     * 登出广播
     */
    public static final String ACTION_LOGIN_OUT = "action_login_out";

    /*选择库存来源改变*/
    public static final String ACTION_CHANGEWAREHOUSE_FROM_ORIGIN="change_warehouse_from";

    /**
     * From ACTION_ADD_GOODS_RESULT down to here the constants carry no PREFIX, so their values are
     * exactly the bare text shown and are the same whatever package the app runs under.
     */
    public static final String ACTION_CHANGE_ODERTYPE="change_ordertype";

    /**
     * From here to the end of the class, every constant is prefixed again with the package name.
     */
    public static final String ACTION_NOTIFY_DEFAULTDRP_CHANGE=PREFIX+"action_notify_defaultdrp_change";
    public static final String BILLING_NOTIFY_DATA=PREFIX+"action_billing_notify_data";
    public static final String ACTION_CLEAR_CACHE=PREFIX+"action_clear_cache_data";
    public static final String ACTION_RESET_BILL=PREFIX+"action_reset_bill";
    public static final String ACTION_RESET_BILL_OLD=PREFIX+"action_reset_bill_old";
    public static final String ACTION_CLEAR_SEARCHPAGE=PREFIX+"action_clear_searchpage";
    public static final String ACTION_NOTITY_ORDERlIST_PAGE=PREFIX+"action_notify_orderlist_page";
    public static final String ACTION_NOTIFY_BILLING_PAGE=PREFIX+"action_notify_billing_page";

    public static final String ACTION_NOTIFY_BILLING_SALE_TYPE=PREFIX+"action_notify_billing_sale_type";
    /**
     * Differs from ACTION_ORDER_REFRESH_FILTER only by its suffix. Matching is on the whole
     * string, so a receiver for one does not get the other.
     */
    public static final String ACTION_ORDER_REFRESH=PREFIX+"action_order_refresh";
    public static final String ACTION_WS_PAY=PREFIX+"action_ws_pay";
    public static final String ACTION_ORDER_REFRESH_FILTER=PREFIX+"action_order_refresh_filter";

    public static final String ACTION_BILLING_MODIFY_QTY=PREFIX+"action_billing_modify_qty";
    public static final String ACTION_BILLING_UPDATE_QTY=PREFIX+"action_billing_update_qty";
    public static final String ACTION_ADDGOODS_TOCART=PREFIX+"action_addgoods_tocart";

    public static final String ACTION_SEARCH_SHOW_HOT=PREFIX+"action_search_show_hot";

    public static final String ACTION_MAIN_HIDE_BOTTOM=PREFIX+"action_hide_bottom";
    public static final String ACTION_MAIN_JUMP_RECOMMEND=PREFIX+"action_jump_recommend";
    public static final String ACTION_MAIN_JUMP_REPORT=PREFIX+"action_jump_report";
    public static final String ACTION_MAIN_JUMP_ORDER=PREFIX+"action_jump_order";
    public static final String ACTION_MAIN_JUMP_BILLING=PREFIX+"action_jump_billing";
    public static final String ACTION_MAIN_JUMP_SEARCH=PREFIX+"action_jump_search";
    public static final String ACTION_MAIN_JUMP_SCANBILLING=PREFIX+"action_jump_scanbilling";

    /**
     * Each billing-fragment jump has its own full action string, so a receiver must list every
     * variant it handles.
     */
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER=PREFIX+"action_jump_billingfragment_with_order";
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS=PREFIX+"action_jump_billingfragment_with_goods";
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_GOODS_FROM_SCAN_CHOOSE=PREFIX+"action_jump_billingfragment_with_goods_from_scan_choose";
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE=PREFIX+"action_jump_billingfragment_purchase";
    public static final String ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE_COPY=PREFIX+"action_jump_billingfragment_purchase_copy";

    public static final String ACTION_PRINT_POPU_DISMISS=PREFIX+"action_print_popu_dismiss";
    public static final String ACTION_PRINT_OVER=PREFIX+"action_print_over";

    public static final String ACTION_REFRESH_NEW_MSG=PREFIX+"action_refresh_new_msg";
    public static final String ACTION_QKQS_REFRESH=PREFIX+"action_qkqs_refresh";

    /**调拨单结果返回编辑界面*/
    public static final String ACTION_EDITALLOCATE_ORDER=PREFIX+"action_editallocate_order";
    /**
     * Edit and new stock-count actions use separate strings, so one receiver registered for both
     * can tell them apart by the intent's action.
     */
    public static final String ACTION_EDIT_PAN_DIAN=PREFIX+"action_edit_pandian";
    public static final String ACTION_NEW_PAN_DIAN=PREFIX+"action_new_pandian";
}
