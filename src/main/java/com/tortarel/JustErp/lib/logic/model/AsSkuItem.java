package com.tortarel.JustErp.lib.logic.model;

/**
 * 售后扫描商品信息
 */
public class AsSkuItem {
  /** 商品编号 */
  public String sku_id;
  /** 商品名称 */
  public String name;
  /** 商品属性 */
  public String properties_value;
  /** 商品图片 */
  public String pic;
  /** 商品数量 */
  public int as_qty;
  /** 是否已扫描 */
  public boolean isScan;

}
