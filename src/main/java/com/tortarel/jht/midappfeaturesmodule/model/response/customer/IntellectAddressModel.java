/*
 * Serializable address result split into state, city, district and detailed address, plus contact
 * name and mobile.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer;

import java.io.Serializable;

public class IntellectAddressModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String state;
    public String city;

    public String district;
    public String address;

    public String contact;
    public String mobile;


}
