/*
 * One pack option for a SKU: its id, unit, pack quantity and whether it is the default.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

public class SubPackModel {
    public String SkuId;
    public String SubPackId;
    public String SubPackUnit;
    public boolean IsDefault;
    public int SubPackQty;
}
