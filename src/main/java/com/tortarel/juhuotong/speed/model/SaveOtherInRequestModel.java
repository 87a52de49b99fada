/*
 * Request body split into one header object and a list of line objects, with nearly every field
 * held as a string.
 */
package com.tortarel.juhuotong.speed.model;

import java.util.ArrayList;

public class SaveOtherInRequestModel {
    public Param1 param1;
    public ArrayList<Param2> param2s;

    /**
     * Header fields: ids, shop, status, warehouse and linked warehouse pairs, and seller.
     */
    public static class Param1 {
        public String _noRepeat;
        public String io_id;
        public String shop_id;
        public String shop_name;
        public String status;
        public String warehouse;
        public String link_warehouse;
        public String wh_id;
        public String link_wh_id;
        public String seller_id;
        public String seller;
    }


    /**
     * Line entry whose quantities and prices are strings; isdelete is a plain flag and qty_type
     * starts at 1.
     */
    public static class Param2 {
        public String sale_price;
        public String cost_price;
        public String sku_id;
        public String ioi_id;
        public String r_qty;
        public String qty;
        public boolean isdelete;
        public int qty_type = 1;
    }
}
