/*
 * Serializable purchase order detail holding totals, supplier, status and the product list; every
 * field starts null until filled.
 */
package com.example.purchaselibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PoOrderDetialModel implements Serializable {
    public String total_i_id;
    public String total_take_qty;
    public String supplier_id;
    public String supplier_name;
    public String po_id;
    public String total_actual_amount;
    public String status;
    public ArrayList<PurchaseProductModel> list;
}
