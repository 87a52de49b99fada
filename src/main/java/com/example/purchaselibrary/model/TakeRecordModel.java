/*
 * Take record with status, quantities and creation time as strings, plus its product list.
 */
package com.example.purchaselibrary.model;

import java.util.ArrayList;

public class TakeRecordModel {
    public String status;
    public String qty;
    public String i_id_qty;
    public String created;

    public ArrayList<PurchaseProductModel> items;
}
