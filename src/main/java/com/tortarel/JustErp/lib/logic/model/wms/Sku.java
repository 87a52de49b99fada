/*
 * Plain SKU fields (id, name, bin, item code, picture, properties, quantity text and pack size
 * with unit), filled by direct field access.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

public class Sku{
    public String skuId;
    public String name;
    public String bin;
    public String i_id;
    public String pic;
    public String propertiesValue;
    public String qty;
    public int subPackQty;
    public String subPackUnit;
}
