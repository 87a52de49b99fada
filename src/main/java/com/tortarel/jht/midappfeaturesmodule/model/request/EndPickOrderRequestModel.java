/*
 * Carries the request that ends a pick order, with order and logistics IDs and one Item per line
 * holding its checked quantity.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.util.ArrayList;

public class EndPickOrderRequestModel {
  public String ioId;
  public ArrayList<Item> items;
  public String version = "2";
  public String from = "android";
  public String labels;
  public String logisticsCompany;
  public String lcId;
  public String oId;
  public String lId;


  public static class Item {
    public String oiId;
    public String ioiId;
    public String combineSkuId;
    public String checkedQty;
  }

}
