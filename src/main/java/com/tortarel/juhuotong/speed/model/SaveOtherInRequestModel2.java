/*
 * Flat request body with order ids, remark, seller and a SKU item list that starts empty, so items
 * can be added at once.
 */
package com.tortarel.juhuotong.speed.model;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;

import java.util.ArrayList;
import java.util.List;

public class SaveOtherInRequestModel2 {
    public String so_id;
    public String _noRepeat;
    public String io_id;
    public String co_id;
    public String wms_co_id;
    public String remark;
    public String seller;
    public String seller_id;
    public List<SkuModel> items = new ArrayList<>();
    public String type;
    /**
     * Stays false unless a caller sets it.
     */
    public boolean is_save_his_cost_price=false;
}
