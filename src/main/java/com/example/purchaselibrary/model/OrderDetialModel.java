/*
 * Holds order detail: header fields as strings that default to empty, plus the order's product
 * lines in items, which starts null until filled.
 */
package com.example.purchaselibrary.model;

import java.util.ArrayList;

public class OrderDetialModel {
    public String created = "";
    public String supplier_name = "";
    public String supplier_id = "";
    public String qty = "";
    public String status = "";
    public String po_id = "";
    public String creator_name = "";
    public String freight = "";
    public String remark = "";
    public String io_id = "";

    public String amount = "";

    public ArrayList<PurchaseProductModel> items;
}
