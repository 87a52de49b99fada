/*
 * Extends SkuInfo with per-bill scan data, a copy method and a JSON loader. FillWithData copies
 * recognised keys from a fastjson object into inherited fields (IId, SkuId, Name, pic, sku_type,
 * SkuCode, PropertiesValue) and into its own fields. A key that is absent leaves that field
 * unchanged, and a null object changes nothing.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 条码单信息
 * 
 */
public class BillSkuInfo extends SkuInfo implements Cloneable {

	// 数据专用
	/** 商品简称 */
	public String short_name;
	/** 商品数(当前扫描数) */
	public int checked_qty;
	/** 售价 */
	public float sale_price;
	/** 是否包含在内 **/
	public boolean isSale = true;
	/** 仓库商品 **/
	public int stock_qty;
	/** 重量 **/
	public float weight;

	@Override
	public BillSkuInfo clone() {
		BillSkuInfo bsf = null;
		try {
			// super.clone copies field values as they are, so the copy shares the inherited
			// skuSnsList, SubPacks and items lists with the original.
			bsf = (BillSkuInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Null is returned only if cloning throws, which the Cloneable declaration is there to
		// prevent.
		return bsf;
	}

    /**
     * Because only present keys overwrite fields, repeated calls merge data onto the same object
     * rather than reset it.
     */
    public void FillWithData(JSONObject json_bin) {
	if (json_bin != null) {
	    // 载入数据
	    if (json_bin.containsKey("i_id")) {
		IId = json_bin.getString("i_id");
	    }

	    if (json_bin.containsKey("sku_id")) {
		SkuId = json_bin.getString("sku_id");
	    }

	    if (json_bin.containsKey("name")) {
		// The JSON key "name" fills the capitalised inherited Name, not the lowercase name field.
		Name = json_bin.getString("name");
	    }

	    if (json_bin.containsKey("short_name")) {
		short_name = json_bin.getString("short_name");
	    }

	    if (json_bin.containsKey("sale_price")) {
		sale_price = json_bin.getFloatValue("sale_price");
	    }

	    if (json_bin.containsKey("pic")) {
		pic = json_bin.getString("pic");
	    }

	    if (json_bin.containsKey("sku_type")) {
		sku_type = json_bin.getString("sku_type");
	    }

	    if (json_bin.containsKey("sku_code")) {
		SkuCode = json_bin.getString("sku_code");
	    }

	    if (json_bin.containsKey("properties_value")) {
		PropertiesValue = json_bin.getString("properties_value");
	    }

	    if (json_bin.containsKey("checked_qty")) {
		checked_qty = json_bin.getIntValue("checked_qty");
	    }

	    if (json_bin.containsKey("stock_qty")) {
		stock_qty = json_bin.getIntValue("stock_qty");
	    }
	}
    }
}
