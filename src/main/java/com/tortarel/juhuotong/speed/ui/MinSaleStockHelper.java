/*
 * Checks sale-order quantities against a company minimum stock level. The check accounts for the
 * same SKU already on the current sale bill and for the quantity the order started with. Each
 * method reads restriction flags from UserConfigManager and bill state from BillingDataManager.
 * The limit applies only to sale orders with a non-empty minimum-stock setting; otherwise the
 * methods report no limit. The two isTheMaxCheckQty overloads answer in opposite senses: the first
 * is true when the limit is reached, the second true when the requested quantity fits.
 */
package com.tortarel.juhuotong.speed.ui;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;

public class MinSaleStockHelper {
    /**
     * Returns stock minus the minimum, minus the same SKU's quantity on the sale bill, plus its
     * initial order quantity. For example, stock 50, minimum 10, 15 on the bill and initial 5
     * gives 50-10-15+5 = 30. Integer.MAX_VALUE means no limit, and the bill quantity is ignored
     * when isRetunOrderOrScan is true.
     */
    public static int getAvailAbleQty(SkuCheckModel sku,boolean isRetunOrderOrScan){
        if(UserConfigManager.INSTANCE.getIsNoRestrictMinStock()) {
            return Integer.MAX_VALUE;
        }else {
            String minStock =  UserConfigManager.INSTANCE.getCompanyMinStockJudgeDecimal();
            if (!StringUtil.isEmpty(minStock) && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                int minStockQty = StringUtil.toInt(minStock);
                int stockQty = 0;
                SkuCheckModel SameSku;
                if(!isRetunOrderOrScan && (SameSku = BillingDataManager.getInstance().getSameSku(sku.skuId, BillType.SALE)) != null){
                    stockQty = SameSku.checkedQty;
                }
                int checkedQty = BillingDataManager.getInstance().orderSKuInitQtyMap.containsKey(sku.skuId) ? BillingDataManager.getInstance().orderSKuInitQtyMap.get(sku.skuId) : 0;
                int result = StringUtil.toInt(sku.getStockQty()) - minStockQty - stockQty + checkedQty;
                return result;
            } else {
                return Integer.MAX_VALUE;
            }
        }
    }

    /**
     * True when no more units may be added; leftQty also subtracts the SKU's own checkedQty. For
     * example, stock 20, minimum 10 and checkedQty 10, with nothing else, gives 0, so true;
     * checkedQty 5 gives 5, so false. Decimal-quantity SKUs whose perUnit equals 0, and a negative
     * checkedQty, are never limited.
     */
    public static boolean isTheMaxCheckQty(SkuCheckModel sku,boolean isOemScan) {
        if(UserConfigManager.INSTANCE.getIsUseOrderQtyDecimal() && NumberUtils.compareTo("0", sku.perUnit) == 0){
            return false;
        }
        if(UserConfigManager.INSTANCE.getIsNoRestrictMinStock()) {
            return false;
        }else {
            String minStock =  UserConfigManager.INSTANCE.getCompanyMinStockJudgeDecimal();
            if (!StringUtil.isEmpty(minStock) && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                if(sku.checkedQty < 0){
                    return false;
                }
                int stockQty = 0;
                SkuCheckModel SameSku;
                if(!isOemScan && (SameSku = BillingDataManager.getInstance().getSameSku(sku.skuId, BillType.SALE)) != null){
                    stockQty = SameSku.checkedQty;
                }
                int checkedQty = BillingDataManager.getInstance().orderSKuInitQtyMap.containsKey(sku.skuId) ? BillingDataManager.getInstance().orderSKuInitQtyMap.get(sku.skuId) : 0;
                int minStockQty = StringUtil.toInt(minStock);
                int leftQty = StringUtil.toInt(sku.getStockQty()) - sku.checkedQty - minStockQty - stockQty + checkedQty;
                return leftQty <= 0;
            }
        }
        return false;
    }

    /**
     * True when checkedQty may be used, meaning leftQty after subtracting it stays at 0 or above.
     * For example, stock 20 and minimum 10 with "10" gives 0, so true, while "11" gives -1, so
     * false. Unrestricted mode, a quantity of 0 or less, non-sale orders and an empty minimum all
     * return true.
     */
    public static boolean isTheMaxCheckQty(SkuCheckModel sku, String checkedQty,boolean isOemScan) {
        if(UserConfigManager.INSTANCE.getIsNoRestrictMinStock()) {
            return true;
        }else {
            if(NumberUtils.compareTo(checkedQty,"0")>0&&BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                String minStock = UserConfigManager.INSTANCE.getCompanyMinStockJudgeDecimal();
                if (StringUtil.isEmpty(minStock)) {
                    return true;
                } else {
                    int stockQty = 0;
                    SkuCheckModel SameSku;
                    if (!isOemScan && (SameSku = BillingDataManager.getInstance().getSameSku(sku.skuId, BillType.SALE)) != null) {
                        stockQty = SameSku.checkedQty;
                    }
                    int cQty = BillingDataManager.getInstance().orderSKuInitQtyMap.containsKey(sku.skuId) ? BillingDataManager.getInstance().orderSKuInitQtyMap.get(sku.skuId) : 0;
                    // Parses with StringEKt.parseInt, where the other methods use
                    // StringUtil.toInt.
                    int minStockQty = StringEKt.parseInt(minStock);
                    int leftQty = StringEKt.parseInt(sku.getStockQty()) - StringEKt.parseInt(checkedQty) - minStockQty - stockQty + cQty;
                    return leftQty >= 0;
                }
            }
        }
        return true;
    }
}
