/*
 * Decides whether a menu feature is locked for the user's edition and, on request, opens the
 * upgrade detail screen. Locking has three tiers. A user on the top edition sees nothing locked.
 * Menus in the higher-tier list are locked for everyone else, and menus in the normal list are
 * locked only on the free edition.
 */
package com.tortarel.juhuotong.speed.ui;

import android.content.Context;
import android.text.TextUtils;

import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionDetail2Activity;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionIntroductionActivity;

public class VersionDetailManager {

    public static void gotoVersionIntroduction(Context context) {
        gotoVersionIntroduction(context, "");
    }

    public static void gotoVersionIntroduction(Context context, String menuName) {
        // A null menu name is normalised to an empty string before the introduction screen starts.
        menuName = TextUtils.isEmpty(menuName) ? "" : menuName;
        VersionIntroductionActivity.startActivity(context, menuName);
    }

    public static boolean gotoVersionDetailActivity(Context context, String menuName) {
        return gotoVersionDetailActivity(context, menuName, true);
    }

    /**
     * The result says whether the menu is locked; before only controls whether the detail screen
     * is opened as well. For example, "盘点单" on a non-top edition opens the higher-tier screen and
     * returns true.
     */
    public static boolean gotoVersionDetailActivity(Context context, String menuName, Boolean before) {
        if (UserConfigManager.getVersionIsSupper())
            return false;
        if (isGaoJieMenu(menuName)) {
            if (before)
                VersionDetail2Activity.startActivity(context, menuName, "高阶版");
            return true;
        }
        if (hasLockMenu(menuName)) {
            if (before) {
                String title;
                switch (menuName) {
                    // The supplier-management menu is shown under the purchase-invoice title,
                    // while any other locked menu keeps its own name.
                    case VersionDetailManager.SUPPLIER_MANAGER:
                        title = VersionDetailManager.PURCHASE_INVOICE;
                        break;
                    default:
                        title = menuName;
                        break;
                }
                String desc = (isGaoJieMenu(menuName)) ? "高阶版" : "聚货通档口版";
                VersionDetail2Activity.startActivity(context, title, desc);
            }
            return true;
        }

        return false;
    }

    /**
     * Two menu names are mapped onto list entries before the lookup. "仓库管理" becomes "多仓库", which
     * is higher-tier and locked unless on the top edition. "进货单" becomes "采购进货", which is locked
     * only on the free edition. Null and unlisted names are never locked.
     */
    public static boolean hasLockMenu(String menu) {
        if (menu == null)
            return false;
        switch (menu) {
            case "仓库管理":
                menu = "多仓库";
                break;
            case "进货单":
                menu = "采购进货";
                break;
        }
        if (isGaoJieMenu(menu))
            return !UserConfigManager.getVersionIsSupper();
        for (String s : sNormalArray) {
            if (s.equals(menu)) {
                if (UserConfigManager.getVersionIsFree()) {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    public static final String YANHUO = "配货验货";
    public static final String PURCHASE_INVOICE = "采购进货";
    public static final String OUT_ORDER = "出库单";
    public static final String SELLER_REPORT = "销售分析";
    /**
     * These three report names share one string, so the lookups cannot tell them apart.
     */
    public static final String GOODS_REPORT = "销售分析";
    public static final String CUSTOM_REPORT = "销售分析";
    public static final String PARTIAL_SHIPMENTS = "分批发货";
    public static final String MULTIPLE_SHOPS = "多店铺";
    public static final String BULK_PAYMENTS = "批量收款";
    public static final String SUPPLIER_MANAGER = "供应商管理";
    public static final String CUSTOMER_RELATIONSHIP_MANAGEMENT = "客户精细管理";
    public static final String GOODS_ONE_HAND = "整手拿货";
    public static final String PURCHASE_ORDER = "采购单";
    public static final String STOCKTAKING = "盘点单";
    public static final String SENT_REPORT = "出库报表";
    public static final String HANDOVER_LOGISTICS = "货运交接";
    public static final String CLEAR_ACCOUNT_SEND = "发货清账";
    public static final String DIAOBO_ORDER = "调拨单";
    public static final String BOOK_ORDER = "订货单";
    public static final String MULTIPLE_WAREHOUSES = "多仓库";
    public static final String CHANGE_CODE_SHIPMENT = "改码发货";
    public static final String GOOD_WAREHOUSE_BIND_QUERY = "商品仓位绑定及查询";
    public static final String BANK_STATEMENT = "流水账单";
    public static final String CUSTOM_PRINT_TEMPLATE = "自定义打印模板";

    private static final String[] sNormalArray = {YANHUO, PURCHASE_INVOICE, OUT_ORDER, CUSTOMER_RELATIONSHIP_MANAGEMENT,
            SELLER_REPORT, GOODS_REPORT, CUSTOM_REPORT,
            BANK_STATEMENT, BULK_PAYMENTS, SUPPLIER_MANAGER, CUSTOM_PRINT_TEMPLATE,
    };
    private static final String[] sGaoJieArray = {PURCHASE_ORDER, STOCKTAKING,
            DIAOBO_ORDER,
            BOOK_ORDER,
            SENT_REPORT,
            HANDOVER_LOGISTICS,
            GOOD_WAREHOUSE_BIND_QUERY,
            MULTIPLE_WAREHOUSES,
            MULTIPLE_SHOPS,
            GOODS_ONE_HAND,
            PARTIAL_SHIPMENTS,
            CHANGE_CODE_SHIPMENT,
            CLEAR_ACCOUNT_SEND,
    };

    /**
     * Uses exact, case-sensitive matching; a null menu gives false because equals(null) is false.
     */
    public static boolean isGaoJieMenu(String menu) {
        for (String s : sGaoJieArray)
            if (s.equals(menu))
                return true;
        return false;
    }
}
