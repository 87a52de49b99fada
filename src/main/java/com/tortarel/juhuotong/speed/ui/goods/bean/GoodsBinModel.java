/*
 * Plain data holder with six public string fields and one public int field, no behavior.
 */
package com.tortarel.juhuotong.speed.ui.goods.bean;

public class GoodsBinModel {
    public String i_id;
    public String co_id;
    public String sku_id;
    public String pic;
    public String properties_value;
    public int n;
    public String bin;
}
