package com.tortarel.JustErp.lib.logic.model;

import com.tortarel.JustErp.lib.logic.model.wms.SubPackModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SKU信息
 * 
 */
public class SkuInfo implements Serializable {
	/**
	 * Fixed so that serialized objects still read back after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
    public int enabled;// 1正常 -1禁售
	/**
	 * iId and IId are separate fields that differ only in case, and name and Name likewise;
	 * BillSkuInfo.FillWithData fills only IId and Name.
	 */
	public String iId;
	/** 商品ID */
	public String IId;
	/** 编码 */
	public String SkuId;
	/** 平台编码 */
	public String SkuCode;
	/** 商品短码 */
	public String NumSkuId;
	/** 名称 */
	public String Name;
	/** 扫描框内容 */
	public String ScanSkuId;
	/** 属性 */
	public String PropertiesValue;
	/** 是否序列号商品 */
	public Boolean IsSkuSN;
	/** 期望数量 */
	public int Qty;
	/** 上一次的期望数量 */
	public int src_qty;
	/** 已分配的箱 */
	public String bin;

	/** 图片 */
	public String pic;
	/** 单价 */
	public float Price;
	/** 商品类型 */
	public String sku_type;
	/** 存在商品库位的扫描数 */
	public String scanBin;
	/** 扫描数 */
	public int scanQty;
	/** 扫描序列号的的入库箱位（现场收货） */
	public String skuSn_bin;
	/** 实收的序列号集合 */
	public ArrayList<String> skuSnsList = new ArrayList<String>();
	/** 已入库数 */
	public int InQty;

	/** 绑定箱位 */
	public String bindBin;
	/** 采购供应商商品ID */
	public String supplier_i_id;
	/** 采购供应商商品规格id */
	public String supplier_sku_id;
	/** 品牌 */
	public String brand;
	/** 销售价 */
	public String market_price;

	/** 供应商ID */
	public int SupplierId;
	/** 供应商编码 */
	public String supplierCode;
	/** 供应商名称 */
	public String SupplierName;

	/** 此商品是现存子包 */
	public ArrayList<SubPackModel> SubPacks;
	/** 子包编码 */
	public String SubPackId;
	/** 子包数量 */
	public int SubPackQty;
	/** 单位 */
	public String subPackUnit;

	/** 剩余数量 */
	public int unInput = -1;
	public String srcScanTxt;
	public String BatchId;
	public String EnableString;
	/** 子项集合 */
	public List<SkuInfo> items;
}
