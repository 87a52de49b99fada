package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel;

import java.io.Serializable;

/**
 * Settings model with public mutable fields. Nested models stay null until assigned, so readers
 * must null-check them.
 */
public class SaleSettingModel {
    public boolean isCompulsionInspection = false;//是否强制查验
    public boolean isOpenPickDelivery = false; //是否开启拣货交货单;
    public boolean isSplitDeliveries =false; //是否严格发货
    public boolean salePriceCtrl = false;//是否开启货品价格管控
    public boolean editPlanDeliveryDate = false;//是否可修改预计发货时间一个月内
    public boolean isVerifyReturnSkuQty;//是否采购入库报损验收退货开关
    public boolean isOpenCanEditSentOrder = false;//是否开启可以修改已发货\签收订单开关
    public boolean isOpenCanEditSentingOrder = false;//是否开启可以修改发货中订单开关
    public boolean isOpenCanEditPartialSentOrder = false;//是否开启可以修改部分发货订单开关
    public boolean isOpenCanEditFullSentOrder= false;//是否开启可以修改全部发货订单开关
    public LimitModifyOrderModel limitModifyOrderModel;//修改已经出库的订单天数
    public boolean pickOrderForceConfirm =false; //拣货单强制绑定
    public boolean pickOrderReturnCombineSku = false;  //拣货单是否支持货品组合装总订单数
    public boolean showCusSkuCode = false; //是否展示货品商家编码
    public boolean enabledBoxMode = false; //出货单完结支持输入数量
    public ShopModel selfOrderShop; // 手工出库订单默认店铺
    public boolean isTakeAll; //销售订单--单据是否已领出商品才能开票(商品状态非未发货)
    /**
     * Key carries the numeric type code listed here, Value its display label.
     */
    public KeyValueModel openOrderSelectSkuType; //销售订单新增/编辑明细默认选择货品类型 ;Key:1 Value:普通货品 Key:2 Value:组合装 Key:3 Value:赠品 Key:4 Value:活动货品
    public CompanyConfigModel openOrderCompanyConfig;//销售订单开关配置项
    /**
     * Kept as a string code, so compare with "1" or "2", not with numbers.
     */
    public String createPurchaseType;  //商品中新建采购类型(1采购订单 2采购入库单)
    public AiSearchImageSetting airSearchImageSetting;//商品中识图搜索配置
    public ShopModel purchaseOrderShop; // 采购订单默认店铺
    public SettlementCalcArInfo settlementCalcArInfo; //结算结转配置

    public CheckoutRuleModel checkoutRuleModel;//结算结转规则配置

    /**
     * Only this nested class is Serializable. The outer model and the other nested classes are
     * not.
     */
    public static class AiSearchImageSetting implements Serializable {
        public boolean hasPermission;//是否有权限
        /**
         * Held as a string even though it is a count, so parse it before doing arithmetic.
         */
        public String top;//图片库里找出的前几条最相似的图片
        public String searchCount;//每分钟调搜索上限
    }
    //结算结转配置
    public static class SettlementCalcArInfo{
        /**
         * String code "0" or "1". The boolean below qualifies the same calculation method.
         */
        public String arType; //应收应付计算方式 0：出入库金额差异核算 1：单据明细金额核算
        public boolean arCalcBalance;//应收应付计算方式：true（有余额），false（无余额）
        public boolean autoClear;//自动核销
    }
    //修改已经出库的订单天数
    public static class LimitModifyOrderModel {
        /**
         * The empty string stands for no value here, so check for it as well as for null.
         */
        public String fixedDay;//定点清账 0 自然月  1固定每月   “”为null
        public String hours;//正整数
    }
}
