/*
 * Serializable carrier for a scan payment step: order and customer ids, total amount, signature
 * image and sign flag, print type, default remark and the OrderEntity payment request. It has no
 * behavior; its public fields are filled directly.
 */
package com.tortarel.juhuotong.speed.ui.order.model.bean;

import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;

import java.io.Serializable;

public class ScanPayModel implements Serializable {

    private static final long serialVersionUID = 1;



    /**
     * 是否记录上次签字的数据
     */
    public boolean fromsign;


    /**
     * 订单id
     */
    public String drpId;
    /**
     * 签字图片
     */
    public String imageUrl;
    /**
     * 打印类型
     */
    public PrintTypeEnum printTypeEnum;

    //添加默认备注
    public String remark;

    public String orderId; //订单id
    public String totalAmount;
    public String kh_io_id; //客户id
    public OrderEntity payRequestModel;//支付参数
}
