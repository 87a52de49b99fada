/*
 * Supplier record with public fields, serializable and cloneable; name, py and spell default to
 * empty strings, enabled to the string "true" and isSelected to false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

public class SupplierModel implements Serializable, Cloneable {

    /**
     * group : 默认分组
     * mnemonic :p
     * name : 供应商A
     * remark :
     * py :
     * mobile :
     * flag :
     * enabled : true
     * id : 1
     * created : 2017-07-22 11:37
     * supplierId : 1002
     */
    public String mnemonic;

    public String remark;

    /**
     * id : 1
     * name : 供应商A
     * isSelected://是否被选中
     */

    public String id;
    public String name = "";
    public String py = "";
    public String enabled = "true";
    public boolean isSelected = false;
    public String spell = "";
    public String mobile;
    public String supplierId;
    public String flag;
    public String created;
    public String group;
    public String ap;
    public String lastDealDate;
    public String beginAr;
    public String amount;
    public String paidBeginAr;

    @Override
    public SupplierModel clone() {
        // super.clone makes a shallow field copy, and since every field is a String or boolean the
        // copy shares no mutable state; the catch branch returns a new default instance instead of
        // a copy.
        SupplierModel o = null;
        try {
            o = (SupplierModel) super.clone();
        } catch (CloneNotSupportedException e) {
            o = new SupplierModel();
        }
        return o;
    }
}
