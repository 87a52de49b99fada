/*
 * Holds order search filters, where the chosen OrderTabEnum tab decides which status, flag and
 * payment-label filters are preset. Field initializers run before either constructor body, so
 * every list exists before init clears and refills otherLabels, statuss and payLabels.
 * initTabLabels also records the tab and, for ALL, reads the saved searchIndex setting. It can be
 * called again to switch tabs on an existing object.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.alibaba.fastjson.annotation.JSONField;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderSearchRequestModel implements Serializable {

    /**
     * 订单ID
     */
    public ArrayList<String> oIds = new ArrayList<>();

    /**
     * 买家or客户昵称
     */
    public String cusName = "";
    public String cusId;//客户ID，录单的客户
    public String beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
    public String endDate = DateUtil.getNextDay(DateUtil.YMD, 0);

    public String dateStr = "近7天";

    /**
     * 标记(旗帜)
     */
    public ArrayList<String> otherLabels = new ArrayList<>();//订单标识


    public ArrayList<String> labels = new ArrayList<>();//集合  订单标签


    public ArrayList<String> shopIds = new ArrayList<>(); // 店铺 id


    public String remark = "";//备注搜索内容

    //排序
    public OrderBy orderBy = new OrderBy();
    /**
     * transient keeps paging and the goods search text out of Java serialization.
     */
    public transient int page_size = 30;
    public transient int page_index = 1;

    /**
     * 搜索商品条件使用
     */
    public transient String goodsText;
    public String iId;
    public String skuId;

    public ArrayList<String> payLabels = new ArrayList<>();//付款标记
    public Boolean includeDebt;
    /**
     * Stays 0 unless initTabLabels runs for the ALL tab while the stored searchIndex setting is
     * true, which sets it to 1.
     */
    public transient int searchIndex = 0;
    public ArrayList<String> excludeLabels = new ArrayList<>();


    /**
     * 企业库存订单使用
     */
    public String wmsCoName;//仓库名称
    public String wmsCoId;//仓库ID
    public ArrayList<String> lcIds = new ArrayList<>();
    public String hasStock;
    public String payBeginDate;//付款开始时间
    public String payEndDate;//付款结束时间
    /**
     * Starts at ALL, which is the value the no-argument constructor passes to init.
     */
    public OrderTabEnum orderTab = OrderTabEnum.ALL;//全部订单、待审推送、待发货、待付款、已出库
    public ArrayList<String> cusLabels = new ArrayList<>();

    //打印
    public String isPrint;

    public ArrayList<String> statuss = new ArrayList<>();//订单状态（多选）

    public String type;//订单类型

    public String timeType;

    public String mobile;//手机号
    public String filterOwnerOrderFrom = "APP";
    public ArrayList hasStockArray=new ArrayList();

    public String bill;

    public String pickupCode;//提货码

    public String creator;
    public String creatorName;
    public String modifier;
    public UserModel localModifier;
    public String confirmUser;
    public UserModel localConfirmUser;
    public String receiverName;
    public String receiverMobile;
    public String lid;
    public ArrayList<String> lIds;

    /**
     * Applies the ALL presets but, unlike initTabLabels, leaves searchIndex at 0 without reading
     * the stored setting.
     */
    public OrderSearchRequestModel() {
        init(orderTab);
    }

    public OrderSearchRequestModel(OrderTabEnum orderTab) {
        initTabLabels(orderTab);
    }

    /**
     * Presets the filters first and then stores the tab. Only the ALL tab touches searchIndex, so
     * other tabs keep whatever value it had.
     */
    public void initTabLabels(OrderTabEnum orderTabValue) {
        init(orderTabValue);
        orderTab = orderTabValue;
        if (orderTabValue == OrderTabEnum.ALL) {
            boolean isClick = JustSP.getInstance().getJustSettingBoolean("searchIndex", false);
            searchIndex = isClick ? 1 : 0;
        }
    }

    /**
     * 按标签页重置并填充筛选条件
     *
     * @param orderTabValue : 标签页
     */
    private void init(OrderTabEnum orderTabValue) {
        //恢复标签默认
        otherLabels.clear();
        // Only these three lists are reset; labels, excludeLabels, shopIds and the other filters
        // carry over when the tab changes.
        statuss.clear();
        payLabels.clear();

        /**
         * 根据标签填充
         */
        if (orderTabValue == OrderTabEnum.ALL) {//全部订单
            statuss.add("Delivering");
            statuss.add("Sending");
            statuss.add("PartSent");
            statuss.add("Sent");
        } else if (orderTabValue == OrderTabEnum.PUSH) {
            otherLabels.add("PurchasePush");
            otherLabels.add("SelfShopping");
        } else if (orderTabValue == OrderTabEnum.UNSENT) {//待发货
            statuss.add("Delivering");
            statuss.add("PartSent");
        } else if (orderTabValue == OrderTabEnum.NOPAY) {//待付款
            // NOPAY relies on the Arrears payment label alone and leaves statuss empty.
            payLabels.add("Arrears");
        } else if (orderTabValue == OrderTabEnum.SENT) {//已出库
            statuss.add("Sent");
        }
    }
    
    public static class OrderBy implements Serializable {
    
        /**
         * fastjson skips sortStr in both directions, so only fieldName and sortType are sent,
         * defaulting to order_date descending.
         */
        @JSONField(deserialize = false, serialize = false)
        public String sortStr;
        public String fieldName = "order_date";
        public String sortType = "desc";
    }
}
