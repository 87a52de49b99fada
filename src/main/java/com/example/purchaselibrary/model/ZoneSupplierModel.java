/*
 * Groups suppliers under one location with supplier and purchase counts. The constructors set
 * nothing, the location, or all three values. supplierModels starts as an empty list under every
 * constructor.
 */
package com.example.purchaselibrary.model;

import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import java.util.ArrayList;

public class ZoneSupplierModel {
    public ZoneSupplierModel (){

    }
    public ZoneSupplierModel (String location){
        this.location = location;
    }
    public ZoneSupplierModel (String location, int supplierQty, int purchaseQty){
        this.location = location;
        this.supplier_qty = supplierQty;
        this.purchase_qty = purchaseQty;
    }

    public String location; // 分组名称
    public int supplier_qty;
    public int purchase_qty;
    public boolean isSelected;
    public ArrayList<SupplierModel> supplierModels = new ArrayList<>() ;
}
