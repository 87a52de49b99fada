/*
 * Serializable order payload: receiver and shipping details, item list, discount logs, payment
 * info and SKU lists for outgoing, returned and pack entries. Most values, including totals and
 * rates, are strings. The nested log and payment types are Serializable too, which Java
 * serialization of a whole order needs.
 */
package com.tortarel.juhuotong.speed.model.sku;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderModel implements Serializable{
    public String order_id;
    public String type;
    public String so_id;
    public String ioid;
    public String copy_orderid;
    public String purchaseids;
    public String receiver_address;
    public String receiver_city;
    public String receiver_district;
    public String receiver_mobile;
    public String receiver_name;
    public String receiver_state;
    public String shipment;
    public String freight;
    public String lc_id;
    public String lc_name;
    public String wms_co_id;
    public String wms_co_name;
    public String remark;
    public String totalQty;
    public String taxRate;

    /**
     * iteminfo and action_logs start null, unlike the three string lists further down, which start
     * empty.
     */
    public List<SkuCheckModel> iteminfo;
    public boolean sentpurchase;
    public List<DiscountLog> action_logs;
    /**
     * discount_rate defaults to empty, while the other strings start null.
     */
    public String discount_rate="";

    public PayInfo payinfo;
    public String as_id;
    /** 收货仓库ID*/
    public String drp_co_id;
    /** 收货仓库*/
    public String drp_co_name;
    /** 分销价格*/
    public String drp_price;
    /** 免配货*/
    public boolean nopay;
    /** 自动免配货*/
    public boolean isautosaverule;

    /** 拣货出库sku*/
    public ArrayList<String> outing_skusns = new ArrayList<>();
    /** 销售退货sku*/
    public ArrayList<String> return_skusns = new ArrayList<>();
    /** 包含套装*/
    public ArrayList<String> packs = new ArrayList<>();

    public static class DiscountLog implements Serializable{
        public String name;
        public String remark;
    }

    /**
     * Payment details with a second method and amount that default to empty strings; this type has
     * its own nopay flag, separate from the order's.
     */
    public static class PayInfo implements Serializable{
        public String amount;
        public String pay_amount;
        public String payment;

        public String payment2 = "";
        public String pay_amount2 = "";

        public String pamount;
        public boolean nopay;
    }

}
