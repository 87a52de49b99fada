/*
 * Describes one SKU at a storage location (bin, quantity, pack size and unit, batch code and
 * creation date) and is serializable. index and isChecked carry list position and selection state
 * for screens that show these rows.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

import java.io.Serializable;

public class SkuLocationModel implements Serializable {
    public String skuId;
    public String name;
    public String bin;
    public String bin_id;
    public String qty;
    public String pic;
    public String subPackUnit;
    public int subPackQty;// 箱规
    public String binType;
    public String created;  // 创建日期
    public String batchid;  //批内码
    /**
     * index defaults to 0 and isChecked to false on every new instance.
     */
    public int index;
    public boolean isChecked = false;

    @Override
    public String toString() {
        // Prints only name, bin and qty, so other fields such as bin_id, batchid and pack size are
        // absent from log output.
        return "SkuLocationModel{" +
                "name='" + name + '\'' +
                ", bin='" + bin + '\'' +
                ", qty='" + qty + '\'' +
                '}';
    }
}
