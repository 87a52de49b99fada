/*
 * Models a sales order exchanged with the order endpoints, with amounts, IDs, receiver address and
 * dates all kept as strings. Nested types hold checkout rules, the last-used checkout choice,
 * request context, business messages and return warehouses. Every nested type implements
 * Serializable, so a whole entity can be serialized as one object graph. The static getOrderFrom
 * builds an order-source tag from the installed app version.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import android.app.Application;
import android.content.pm.PackageManager;

import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.smallmodule.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
     * the fields.
     */
    private static final long serialVersionUID = 1L;
    public RequestContext requestContext;

    public String shopName;

    public String cusName;
    public String creatorName;
    public String ownerName;
    public String oId;
    public String soId;
    public String waitPayAmount;
    public String isAnon;
    public String creator;
    public String wmsCoId;
    public String wmsCoName;
    public String whId;
    public List<SkuItems> items;
    /**
     * pays holds one OrderPayTypeModel per payment line and, like items, starts null.
     */
    public ArrayList<OrderPayTypeModel> pays;
    public String cusId;
    public String status;
    public String remark;
    public String labels;
    public String buyerMessage;
    public String type;
    /**
     * Amounts are strings, so any arithmetic on them has to parse them first.
     */
    public String amount;
    public String returnAmount;
    public String freeAmount;
    public String checkedFreeAmount;
    public String payAmount;
    public String receiverState;
    public String receiverCity;
    public String receiverDistrict;
    public String receiverAddress;
    public String receiverMobile;
    public String receiverName;
    public String orderDate;
    public String orderFrom;
    public String coId;
    public String paidAmount;
    public String old_paid_amount;
    public String originalSoId;
    public boolean takePay;

    /**
     * 企业库存打印需要参数
     */
    public String supplierCoId;
    public String hangId;

    public String defaultPayment;
    /**
     * 订单进入页面时间
     */
    public String enterPageTime;

    /**
     * 商品总额+运费
     */
    public String saleAmount;
    public String fairOrderId;

    public String shopSkuId;
    public String itemAmount;
    public String checkoutType;//结算方式
    public String freight;
    public boolean expressEnable;//是否使用发货信息
    public String checkedFreight;

    public String planDeliveryDate;
    public String checkedPlanDeliveryDate;//计划交货时间
    public String taxRate;

    /**
     * All four flags start false, so no confirmation or hiding applies unless a response or caller
     * sets them.
     */
    public boolean otherConfirmUser = false;
    public boolean needConfirm = false;
    public boolean forceConfirm = false;//强制订单需要确认
    public boolean hideContinueReturnGoods = false;//是否有其他的退货订单

    public ArrayList<SkuCheckModel> msgs;
    public ArrayList<String> customOrderLabels;

    public boolean isAutoSaveRule;
    public String lId;
    public String lcId;

    /**
     * 挂单提示用户换仓
     */
    public String lastWhId;


    /**
     * 结算/退货渠道信息
     */
    public ArrayList<CheckOutTypeModel> checkoutTypes;
    public ArrayList<CheckOutTypeModel> returnCheckoutTypes;
    public ArrayList<WmsModel> returnWhs;
    /**
     * checkoutRule holds the configured checkout settings and checkoutUsed the payment and debt
     * choice last used; both start null until filled.
     */
    public CheckoutRule checkoutRule;
    public CheckoutUsed checkoutUsed;
    /**
     * These serial-number and pack lists start empty rather than null, so callers can add to them
     * at once; pics and the other list fields start null.
     */
    public ArrayList<String> outing_skusns = new ArrayList<>();
    public ArrayList<String> return_skusns = new ArrayList<>();
    public ArrayList<String> pics;
    public ArrayList<String> packs = new ArrayList<>();

    //扩展其他信息
    public ArrayList<BusinessMsg> busMsgs;
    public String ownerId;
    public String maxFreeAmount;
    public String maxAr;
    public String preAr;
    public String preFund;
    public String logisticsCompany;

    //外部店铺ID/内部店铺ID
    public String shopId;

    public boolean isWsPay = false;//是否微商系统过来的订单
    /**
     * Unlike the other flags, ShowOverStockMsg starts true.
     */
    public boolean ShowOverStockMsg = true;

    public boolean isDefaultLcId = true;//是否默认物流信息 （默认物流信息不传lcId，手动修改物流信息要传lcId）

    public static class WmsModel implements Serializable {
        public String id;
        public String name;
    }

    public static class CheckoutRule implements Serializable {
        //自动快递单
        public boolean expressEnable;
        //允许直接发货
        public boolean enableDirectSent;
        //默认结算方式 线上对线下对拆分单
        public String defaultCheckoutType;
        //最高折让金额
        public String maxFreeAmount;
        //快速付款-免编辑收款明细
        public boolean quickPay;
        //改价设置
        public boolean modifyPriceEnable;
        //改价密码
        public String modifyPricePassword;
    }

    public static class CheckoutUsed implements Serializable {
        //上次使用支付方式
        public String payment;
        //上次使用欠款
        public boolean debt;
    }

    public static class RequestContext implements Serializable {
        public String checkoutType;
        public String action;
    }

    /**
     * data is an untyped Object, so readers must cast it themselves.
     */
    public static class BusinessMsg implements Serializable {
        public String type;
        public String typeStr;
        public String msg;
        public Object data;
        public int modalOperateType;
        public String modalOperateTypeStr;
    }

    /**
     * Reads the versionName of the running package, removes every dot and prefixes "安", so version
     * 3.2.1 yields "安321". If the package lookup fails, the stack trace is printed and only "安" is
     * returned.
     */
    public static String getOrderFrom() {
        String versonName = "";
        try {
            Application context = BaseApplication.getAppContext();
            versonName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName
                    .replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "安" + versonName;
    }
}
