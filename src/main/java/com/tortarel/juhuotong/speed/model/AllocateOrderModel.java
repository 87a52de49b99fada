/*
 * Serializable data holder for an allocation order: header strings, a quantity and its list of SKU
 * check items, all as public fields.
 */
package com.tortarel.juhuotong.speed.model;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.List;

public class AllocateOrderModel implements Serializable {
    /**
     * A fixed version id keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String io_id;
    public String creator_name;
    /** 创建时间 */
    public String created;
    public String warehouse;
    public String link_warehouse;
    public String remark;
    public String status;
    public String wms_co_id;
    public String link_co_id;
    public int qty;
    public String type;

    /**
     * Nothing here initializes the list, so it may be null.
     */
    public List<SkuCheckModel> items;

}
