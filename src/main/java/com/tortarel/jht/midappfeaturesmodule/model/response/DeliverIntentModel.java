/*
 * Bundles the SKU data, pick order type and warehouse that travel together as one serialized
 * object. A null type falls back to SALE_ORDER, and isGongxiaoPlus is false after either
 * constructor until setGongxiaoPlus changes it. Serializing succeeds only if the referenced
 * non-null objects are serializable too.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.constant.PickOrderTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel;

import java.io.Serializable;

public class DeliverIntentModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after class changes
     * that stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public DrpSkusModel drpSkusModel;
    public PickOrderTypeEnum pickOrderTypeEnum;
    public WareHouseEntity wareHouseEntity;
    // 是否是供销+
    public boolean isGongxiaoPlus = false;
    public boolean isInoutOrder = false;


    public DeliverIntentModel(DrpSkusModel _drpSkusModel, WareHouseEntity _wareHouseEntity) {
       // Passes null as the type, which the three-argument constructor turns into SALE_ORDER.
       this(_drpSkusModel, null, _wareHouseEntity);
    }

    public DeliverIntentModel(DrpSkusModel _drpSkusModel, PickOrderTypeEnum _handleTypeEnum, WareHouseEntity _wareHouseEntity) {
        drpSkusModel = _drpSkusModel;
        //默认是订单
        pickOrderTypeEnum = _handleTypeEnum != null? _handleTypeEnum: PickOrderTypeEnum.SALE_ORDER;
        wareHouseEntity = _wareHouseEntity;
        // 默认不是供销+
        isGongxiaoPlus = false;
    }

    public void setGongxiaoPlus(boolean isGongxiaoPlus) {
        this.isGongxiaoPlus = isGongxiaoPlus;
    }

}
