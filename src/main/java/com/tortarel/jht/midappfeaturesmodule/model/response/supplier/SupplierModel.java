package com.tortarel.jht.midappfeaturesmodule.model.response.supplier;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SupplierModel implements Serializable, Cloneable {
    public String id;
    public String supplierId = "";
    /**
     * Gson fills name from either a "name" or a "supplierName" key.
     */
    @SerializedName(value = "name", alternate = {"supplierName"})
    public String name = "";
    public String flag;
    public String enabled = "true";
    public String mnemonic;
    public String spell = "";
    public String mobile;
    public String group;
    public String remark;
    public String created;
    public String amount;
    public String ap;
    public String apAmount;
    public String beginAr;
    public String paidBeginAr;
    public String lastDealDate;
    public boolean isSelected = false;


    @Override

    public SupplierModel clone() {
        SupplierModel supplierModel;
        try {
            // Shallow copy; all fields are strings or primitives, so the copy stands on its own.
            supplierModel = (SupplierModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Fallback is a fresh default object, not a copy of this one.
            supplierModel = new SupplierModel();
        }
        return supplierModel;
    }

}
