/*
 * Holds an order summary with the same header fields as OrderDetialModel but no line items; every
 * field defaults to an empty string.
 */
package com.example.purchaselibrary.model;

public class OrderModel {
    public String created = "";
    public String supplier_name = "";
    public String supplier_id = "";
    public String qty = "";
    public String status = "";
    public String po_id = "";
    public String creator_name = "";
    public String io_id = "";
    public String amount = "";
}
