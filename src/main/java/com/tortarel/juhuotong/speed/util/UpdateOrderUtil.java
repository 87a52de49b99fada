/*
 * Builds tip strings that warn against quantity edits on the order held by BillingDataManager.
 * Each method returns an empty string when no tip applies.
 */
package com.tortarel.juhuotong.speed.util;

import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;

public class UpdateOrderUtil {

    public static String getUpdateOrderQtyTipString() {
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        String tip = "";
        // A tip is returned only when the order's labels contain the given label and its status
        // equals "sent", ignoring case.
        if (orderDetailModel != null && orderDetailModel.labels != null && orderDetailModel.labels.contains("分批发货") && orderDetailModel.status.equalsIgnoreCase("sent")) {
            tip = "商品已经出库，若需要修改商品数量或分仓请先作废出库单信息";
        }
        return tip;
    }

    public static String getUpdatePurchaseOrderQtyTipString() {
        BillingDataManager manager = BillingDataManager.getInstance();
        PurchaseOrderSearchInoutModel inouInfo = manager.getRukuOrderDetailModel();
        String tip = "";
        // Only purchase orders whose inbound detail is loaded can get a tip.
        if (manager.orderType != OrderType.PURCHASE_ORDER || inouInfo == null) {
            return tip;
        }
        //判断开启精细化
        boolean spvEnablePack = UserConfigManager.getIsPackActivated();
        WareHouseEntity businessWareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        // The selected warehouse's pack setting wins; with no warehouse selected, the
        // account-level UserConfigManager flag is used.
        boolean coIdPacekEnable = businessWareHouseEntity != null
                ? WarehouseManager.findWarehousePackActivated(businessWareHouseEntity.wmsCoId, businessWareHouseEntity.wmsCoName)
                : spvEnablePack;
        if (coIdPacekEnable) {
            tip = "开通精细化库存，仅支持修改单价";
        }
        return tip;
    }
}
