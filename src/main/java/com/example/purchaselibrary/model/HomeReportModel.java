/*
 * Holds four report counts as strings, each defaulting to "0" until set.
 */
package com.example.purchaselibrary.model;

public class HomeReportModel {
    public String wait_supplier_count = "0";
    public String wait_take_qty = "0";
    public String now_wait_take_qty = "0";
    public String now_taken_qty = "0";
}
