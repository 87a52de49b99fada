/*
 * Serializable billing-terms record for a customer, whose cusIds list can carry several selected
 * customers at once.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer;

import java.io.Serializable;
import java.util.ArrayList;

public class BillTypeModel implements Serializable {
    public String cusName;
    public String cusId;
    public String billType;
    public String billTypeText;
    public String billDate;//月结日
    public String billDays;//账期
    public String alias;


    public ArrayList<String> cusIds; //筛选条件多选
}
