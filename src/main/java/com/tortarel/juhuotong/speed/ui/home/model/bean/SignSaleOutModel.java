/*
 * Serializable record for one sale-out document on the cancel-sign page, filled from the JSON keys
 * shown in the sample below. Amounts and quantities are kept as strings exactly as received.
 */
package com.tortarel.juhuotong.speed.ui.home.model.bean;

import java.io.Serializable;

/**
 * 货单取消签收页
 */
public class SignSaleOutModel implements Serializable {

    public static final long serialVersionUID = 1L;
    /**
     * o_id : 20180323CJRI4890JM1OL0990VQIW26AFAEG0
     * io_id : 20180323CJRI4201GNZNJO3L23KUXWH176CWG0
     * pay_amount : 88
     * ar : 功能规划；功能转化
     * is_inout_settle : false
     * out_amount : 88
     * order_date : 2018-03-23
     * customer_sign : true
     * customer_sign_msg :
     * paid_amount : 10
     * labels :
     * wait_pay : 78
     * out_qty : 8
     * total_qty : 8
     * remark : 1234
     * l_id :
     * calculate_ar :
     */

    public String o_id;
    public String io_id;
    public String pay_amount;
    public String ar;
    public boolean is_inout_settle;
    public String out_amount;
    public String order_date;
    public boolean customer_sign;
    public String customer_sign_msg;
    public String paid_amount;
    public String receiver_name_en;
    /**
     * labels and calculate_ar default to an empty string rather than null, so code reading them
     * before the server sets them gets "".
     */
    public String labels = "";
    public String wait_pay;
    public String out_qty;
    public String total_qty;
    public String drp_co_id_from;
    public String drp_co_name;
    public String remark;
    public String l_id;
    public String calculate_ar = "";

    /**
     * Not one of the sample response keys; it stays false unless page code sets it, and marks the
     * row as selected.
     */
    public boolean isChecked;
}
