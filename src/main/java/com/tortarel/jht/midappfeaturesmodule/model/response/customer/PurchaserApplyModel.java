/*
 * Serializable record of one purchaser application whose snake_case fields hold ids, name,
 * message, remark, dates, mobile, status and autoid as strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer;

import java.io.Serializable;

public class PurchaserApplyModel implements Serializable {
    public String co_id;
    public String purchaser_co_id;
    public String purchaser_co_name;
    public String apply_msg;
    public String remark;
    public String apply_date;
    public String created;
    public String mobile;
    public String status;
    public String autoid;


}
