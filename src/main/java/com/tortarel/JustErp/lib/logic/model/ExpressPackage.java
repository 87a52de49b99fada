/*
 * Serializable bean for one parcel: waybill number, courier, after-sale type, remark, a big-scan
 * flag, a total quantity and a list of ExpressSku items. SkuList starts as an empty ArrayList and
 * has no setter. is_big_scan and sum_qty are public and also have accessors.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 包信息
 *
 */
public class ExpressPackage implements Serializable {

  private String l_id; // 运单号
  private String logistics_company;// 快递公司
  private List<ExpressSku> SkuList = new ArrayList<>();// 商品集合
  private String AfterSaleType;
  private String remark;
  public boolean is_big_scan;
  public int sum_qty;

  public String getL_id() {
    return l_id;
  }

  public void setL_id(String l_id) {
    this.l_id = l_id;
  }

  public String getLogistics_company() {
    return logistics_company;
  }

  public void setLogistics_company(String logistics_company) {
    this.logistics_company = logistics_company;
  }

  /**
   * Returns the stored list itself, so callers add items through it and changes show up in this
   * package.
   */
  public List<ExpressSku> getSkuList() {
    return SkuList;
  }

  public String getAfterSaleType() {
    return AfterSaleType;
  }

  public void setAfterSaleType(String afterSaleType) {
    AfterSaleType = afterSaleType;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public boolean isIs_big_scan() {
    return is_big_scan;
  }

  public void setIs_big_scan(boolean is_big_scan) {
    this.is_big_scan = is_big_scan;
  }

  public int getSum_qty() {
    return sum_qty;
  }

  public void setSum_qty(int sum_qty) {
    this.sum_qty = sum_qty;
  }
}
