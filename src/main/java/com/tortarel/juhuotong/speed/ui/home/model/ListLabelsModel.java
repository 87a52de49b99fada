/*
 * Holds the label lists from a server reply: sys_data for system labels and user_data for user
 * labels. Each list is made of OrderTabModel entries such as the samples below.
 */
package com.tortarel.juhuotong.speed.ui.home.model;

import com.tortarel.jht.midappfeaturesmodule.model.response.OrderTabModel;

import java.util.ArrayList;

public class ListLabelsModel {

    /**
     * sys_data : [{"l_id":2,"name":"打印","type":0},{"l_id":5,"name":"已退货-待结算","type":1}]
     * user_data : [{"l_id":2,"name":"打印","type":0},{"l_id":5,"name":"已退货-待结算","type":1},{"l_id":5,"name":"已退货-待结算","type":1}]
     */

    public ArrayList<OrderTabModel> sys_data;
    public ArrayList<OrderTabModel> user_data;
}
