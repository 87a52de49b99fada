/*
 * Serializable bean for one after-sale item. It holds identifiers, supplier and bin text, stock,
 * registration and returned counts, serial-number flags, and the list skusns of serial numbers.
 * Most fields are public and also have accessors. ChangeScanSkuId, ChangePropertiesValue and pic
 * are private and reachable only through theirs. Fields such as stock, register_qty, r_qty,
 * enabled, o_id and the order details have no accessors and are set directly.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 售后商品
 *
 */
@SuppressWarnings("all")
public class ExpressSku implements Serializable {
  // 下面为结果列表
  public String name;
  public String scan_sku_id;
  public String i_id;
  /**
   * pic_big is a separate public field, not the private pic that getPic and setPic use.
   */
  public String pic_big;
  public String id1;
  public String supplier_name;
  /**
   * isIs_sku_sn and setIs_sku_sn touch only this lowercase flag; the capitalised Is_sku_sn below
   * is a separate field.
   */
  public boolean is_sku_sn;
  public String spec;
  public String sku_id;
  public String bins;
  public String quesiton_type;
  private String ChangeScanSkuId;
  private String ChangePropertiesValue;
  /**
   * getQty and setQty read and write Qty only, never register_qty or r_qty.
   */
  public int Qty;
  private String pic;

  public int stock;
  public boolean is_sku_sn_intemp;
  public boolean is_sku_sn_indb;
  public int register_qty;
  public boolean Is_sku_sn;

  public String order_remark;
  public String sku_name;
  /**
   * The amount is held as text, so it must be parsed before any arithmetic.
   */
  public String amount;
  public int enabled;// 1正常 -1禁售
  /**
   * Starts empty rather than null, so serial numbers can be appended at once.
   */
  public List<String> skusns = new ArrayList<>();
  public int r_qty; // 已退回数量
  public String type;// 当前标记
  public long o_id;
  public String shop_name;
  public String so_id;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getScan_sku_id() {
    return scan_sku_id;
  }

  public void setScan_sku_id(String scan_sku_id) {
    this.scan_sku_id = scan_sku_id;
  }

  public String getI_id() {
    return i_id;
  }

  public void setI_id(String i_id) {
    this.i_id = i_id;
  }

  public String getId1() {
    return id1;
  }

  public void setId1(String id1) {
    this.id1 = id1;
  }

  public String getSupplier_name() {
    return supplier_name;
  }

  public void setSupplier_name(String supplier_name) {
    this.supplier_name = supplier_name;
  }

  public boolean isIs_sku_sn() {
    return is_sku_sn;
  }

  public void setIs_sku_sn(boolean is_sku_sn) {
    this.is_sku_sn = is_sku_sn;
  }

  public String getSpec() {
    return spec;
  }

  public void setSpec(String spec) {
    this.spec = spec;
  }

  public String getSku_id() {
    return sku_id;
  }

  public void setSku_id(String sku_id) {
    this.sku_id = sku_id;
  }

  public String getBins() {
    return bins;
  }

  public void setBins(String bins) {
    this.bins = bins;
  }

  public String getQuesiton_type() {
    return quesiton_type;
  }

  public void setQuesiton_type(String quesiton_type) {
    this.quesiton_type = quesiton_type;
  }

  public String getChangeScanSkuId() {
    return ChangeScanSkuId;
  }

  public void setChangeScanSkuId(String changeScanSkuId) {
    ChangeScanSkuId = changeScanSkuId;
  }

  public String getChangePropertiesValue() {
    return ChangePropertiesValue;
  }

  public void setChangePropertiesValue(String changePropertiesValue) {
    ChangePropertiesValue = changePropertiesValue;
  }

  public int getQty() {
    return Qty;
  }

  public void setQty(int qty) {
    Qty = qty;
  }

  public String getPic() {
    return pic;
  }

  public void setPic(String pic) {
    this.pic = pic;
  }
}
