/*
 * Stores a supplier both as a Room table row keyed by supplierId and as a Gson-parsed response.
 * The name is accepted from either a "name" or a "supplierName" JSON key. The id and isSelected
 * fields carry the @Ignore annotation, so Room does not store them.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.supplier;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity
public class SupplierModel implements Serializable, Cloneable {
    @Ignore public String id;
    @PrimaryKey @NonNull public String supplierId = "";
    @SerializedName(value = "name", alternate = {"supplierName"})
    @NonNull public String name = "";
    public String flag;
    @NonNull public String enabled = "true";
    @NonNull public String mnemonic;
    @NonNull public String spell = "";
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
    @Ignore public boolean isSelected = false;


    /**
     * Returns a shallow copy. If cloning fails, it returns a fresh instance holding only the
     * default values instead of throwing.
     */
    @Override

    public SupplierModel clone() {
        SupplierModel supplierModel;
        try {
            supplierModel = (SupplierModel) super.clone();
        } catch (CloneNotSupportedException e) {
            supplierModel = new SupplierModel();
        }
        return supplierModel;
    }

}
