/*
 * Plain holder of purchase order base information, all as strings that start null: receiver
 * address parts, rates, dates, warehouse, purchaser, seller and totals.
 */
package com.example.purchaselibrary.model;

public class PurchaseBaseMsgModel {
    public String receiver_state;
    public String receiver_city;
    public String tax_rate;
    public String item_type;
    public String wms_co_name;
    public String receiver_district;
    public String more_rate;
    public String po_date;
    public String purchaser_name;
    public String wms_co_id;
    public String confirm_date;
    public String po_id;
    public String type;
    public String seller_id;
    public String receiver_address;
    public String seller;
    public String total_qty;
    public String total_amount;
}
