/*
 * Holds customer filter selections as string lists plus a category id. Two factories build preset
 * starting filters that callers can then adjust.
 */
package com.tortarel.juhuotong.speed.model;

import java.util.ArrayList;

public class CustomerFilterModel {

    /**
     * Each list starts empty, so the factories and callers can add to it directly.
     */
    public ArrayList<String> levelArray = new ArrayList<String>();
    public ArrayList<String> statuArray = new ArrayList<String>();
    public ArrayList<String> oweStatuArray = new ArrayList<String>();
    public ArrayList<String> partnershipArray = new ArrayList<String>();
    /**
     * Starts as an empty string rather than null.
     */
    public String category_id = "";

    /**
     * Preset that selects the "true" status and both partnership values, so partnered and
     * unpartnered entries are both included.
     */
    public static CustomerFilterModel getDrpInitFilterModel() {
        CustomerFilterModel model = new CustomerFilterModel();
        model.statuArray.add("true");
        model.partnershipArray.add("已合作");
        model.partnershipArray.add("未合作");
        return model;
    }

    /**
     * Uses the same status preset as the other factory but leaves the partnership list empty.
     */
    public static CustomerFilterModel getSupplierInitFilterModel() {
        CustomerFilterModel model = new CustomerFilterModel();
        model.statuArray.add("true");
        return model;
    }
}
