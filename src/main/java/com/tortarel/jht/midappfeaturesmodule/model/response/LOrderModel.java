/*
 * One order row with snake_case fields, mostly strings that start empty; is_inout_settle starts
 * false, and the nested order_info and receiver_data start null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;

public class LOrderModel {
    public String drp_co_name="";
    public String calculate_ar="";
    public boolean is_inout_settle;
    public String gh_id="";
    public String lc_name="";
    public String batch_no="";
    public String drp_co_id="";
    public String io_date = "";
    public String io_qty="";
    public String pack_qty="";
    public String py="";
    public String stall_receive_qty="";
    public String customer_receive_qty="";
    public String stall_un_receive_qty="";
    public String customer_un_receive_qty="";
    public String l_id="";
    public String o_id="";
    public String io_id="";
    public String lh_id="";
    public String stall_status="";
    public OrderInfo order_info;
    public AddressModel receiver_data;

    /**
     * OrderInfo is an inner class, not a static one, so creating one with new needs an enclosing
     * LOrderModel instance; only its remark starts empty.
     */
    public class OrderInfo{
        public String wait_pay_amount;
        public String return_qty;
        public String sale_qty;
        public String paid_amount;
        public String pay_amount;
        public String o_id;
        public String remark="";
    }
}
