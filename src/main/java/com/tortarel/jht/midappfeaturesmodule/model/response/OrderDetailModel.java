/*
 * Carries one order's full detail: header fields kept almost entirely as strings, plus lists of
 * line items, in/out records, payments and action log entries. isSplit and isMerged work out split
 * or merged state from either the status text or the labelsMap entries. The nested bean classes
 * implement Serializable like the outer class, so the whole object graph can be serialized
 * together. That only succeeds if every element placed in the lists is itself serializable,
 * including the GoodsModel and SkuCheckModel lists.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailModel implements Serializable {
    public String wmsCoName;
    public String wmsCoId;
    public String creatorName;
    public String shopName;
    public String shopId;
    public String ioId;
    public String outWhId;
    public String oId;
    public String weight;
    public String lId;
    public String totalQty;
    public String orderDate;
    public String buyerId;
    public String payAmount;
    public String creator;
    public String modifier;
    public String freight;
    public String freeAmount;
    public String modifierName;
    public String paidAmount;
    public String waitPayAmount;
    public String buyerMessage;
    public String inWhId;
    public String cusId;
    public String coId;
    public String remark;
    public String cusName;
    /**
     * Starts as an empty string, but deserialization may set it to null. isSplit and isMerged call
     * equalsIgnoreCase on the literal, so a null status simply fails the comparison instead of
     * throwing.
     */
    public String status = "";
    public String drpType;
    public String inWmsCoId;
    public String type;
    public String confirmName;
    public String receiverName;
    public String receiverMobile;
    public String cancelType;
    public String cancelDesc;
    public String lcId;
    public String shopSite;
    public String soId;
    /**
     * Empty-string default, so display code reads "" rather than null unless something assigns a
     * different value. totalAr and warehouse follow the same rule.
     */
    public String amount="";
    public String payment;
    public String receiverDistrict;
    public String receiverCity;
    public String receiverState;
    public String isPaid;
    public String logisticsCompany;
    public String questionType;
    public String questionDesc;
    public String totalAr="";
    public String drp_co_id_from;
    public String isQuestion;
    public String shopStatus;
    public String warehouse="";
    public String drp_co_id_to;
    public String ownerId;
    public String ownerName;
    public String splitId;
    public String hangId;
    public String hangType;
    public String statusText;
    public String tag;
    public String labels;
    public boolean isUpSend;
    public String saveHashcode;
    public String diffQty;
    public String saleAmount;
    public String receiverAddress;
    public String receiverCountry;
    public String receiverZip;
    /**
     * Stays false until something sets it; nothing in this class changes it.
     */
    public boolean hasNotSentSku = false;
    public String totalOrderQty;
    public String asId;
    public String payDate;
    public String sellerFlag;
    public String send_date;
    public String preFund;
    public String senderAddress;
    public String asDate;
    public String shipment;
    public String skus;
    /**
     * Starts as an empty list, so code can iterate items before a response fills it.
     * Deserialization may replace it with a different list or with null.
     */
    public ArrayList<OrderSkuItem> items = new ArrayList<>();
    public ArrayList<GoodsModel> crossItems;
    /**
     * Read by isSplit and isMerged. Both still check for null because deserialization can assign
     * null over this empty default.
     */
    public ArrayList<String> labelsMap = new ArrayList<>();
    public ArrayList<InoutBean> inouts;
    public ArrayList<PaysBean> pays;
    public ArrayList<String> customOrderLabels;
    public ArrayList<ActionsBean> actions;
    public ArrayList<String> pics;
    public ArrayList<String> oIds;

    public boolean isCanCross;
    public boolean isCod;
    public String maxFreeAmount;
    public String planSendDate;
    public String planDeliveryDate;
    public String assignedAmount;
    public String returnAmount;
    public String orderFrom;
    public List<Integer> ts;
    public String payConfirmed;
    public String outerPayId;
    public String takePay;
    public String scPayment;
    public String created;
    public String modified;
    public String taxRate;
    public String calcTime;
    /** 订单是否允许联动其他订单被拆分 */
    public boolean isSplitSingleSku;

    /**
     * True when status equals "Split" ignoring case, or when labelsMap contains "被拆分". Because &&
     * binds tighter than ||, the null check guards only the label lookup. For example, status
     * "split" with a null labelsMap gives true, and status "" with a labelsMap containing the
     * label also gives true.
     */
    public boolean isSplit(){
        return ("Split".equalsIgnoreCase(status) || labelsMap != null && labelsMap.contains("被拆分"));
    }
    /**
     * Same structure as isSplit, matching "Merged" ignoring case or the label "被合并". The null
     * check again applies only to the labelsMap lookup.
     */
    public boolean isMerged(){
        return ("Merged".equalsIgnoreCase(status) || labelsMap != null && labelsMap.contains("被合并"));
    }

    /**
     * One entry in the order's action log. Unlike most of the outer class, its ids are ints, and
     * its text fields default to "". The isFirst field is excluded from JSON in both directions by
     * its annotation, so it exists only in memory for the UI.
     */
    public static class ActionsBean implements Serializable{
        public int oaId;
        public int oId;
        public String creatorName="";
        public String name="";
        public int coId;
        public String remark="";
        public int creator;
        public String created;
        /** UI 设置 */
        @JSONField(serialize = false, deserialize = false)
        public boolean isFirst = false;
    }

    /**
     * One payment record tied to the order. Every field is a string except isOrderPay and
     * isSettle; canDelete defaults to "" and the rest start as null.
     */
    public static class PaysBean implements Serializable{
        public String creator;
        public String buyerId;
        public String coId;
        public String buyerAccount;
        public String oId;
        public String asId;
        public String settleId;
        public String created;
        public String soId;
        public boolean isOrderPay;
        public String amount;
        public String canDelete="";
        public String status;
        public boolean isSettle;
        public String shopId;
        public String modified;
        public String creatorName;
        public String linkPayId;
        public String payId;
        public String modifierName;
        public String payDate;
        public String sellerAccount;
        public String confirmer;
        public String payment;
        public String confirmDate;
        public String cusId;
        public String remark;
        public String cusName;
        public String modifier;
    }


    /**
     * One in/out record linked to the order, with its own labels and list of checked items. Most
     * amount and text fields default to "" so display code gets empty text when nothing assigns
     * them.
     */
    public static class InoutBean implements Serializable{
        public String inoutType="";
        public String wmsCoId;
        public String wmsCoName;
        public String ioId;
        public String oId;
        public String creatorName;
        public String cusId;
        public String modifierName="";
        public String remark="";
        public String logisticsCompany;
        public String receiverNameEn;
        public String receiverMobileEn;
        public String lId="";
        public String type="";
        public String status;
        public String receiverAddress;
        public String cusName="";
        public String receiverState;
        public String receiverCity;
        public String receiverDistrict;
        public String ioDate;
        public String freight="";
        public String freeAmount="";
        public String waitPayAmount="";
        public String payAmount="";
        public String paidAmount="";
        public String totalQty="";
        public String totalAmount="";

        public ArrayList<String> labels;
        public ArrayList<SkuCheckModel> items;
    }



    /**
     * One line item of the order. qty, ioQty, arrearsQty, deliveringQty and pickAble are ints
     * while the other quantities are strings, so arithmetic on the string ones needs parsing
     * first. The skus list holds items of this same type, letting an item carry child items.
     */
    public static class OrderSkuItem implements Serializable{
        public String iId;
        public boolean isGift;
        public String ioiId;
        public String oiId;
        public String skuId;
        public String name;
        public String shopIId;
        public String shopSkuId;
        public String size;
        public String color;
        public String pic;
        public String minPrice;
        public String maxPrice;
        public String basePrice;
        public String weight;
        public String remark;
        public String creator;
        public String propertiesValue;
        public String labels="";
        public String perCarton;
        public String diffQty;
        public String bin;
        public String modified;
        public String price;
        public String oId;
        public int pickAble;
        public String modifier;
        public String skuType;
        public String checkedPrice;
        public String discount;
        public String coId;
        public String saleQty;
        public String partCount;
        public int arrearsQty;
        public String amount;
        public String perUnit;
        public String created;
        public String activeQty;
        public int ioQty;
        /**
         * purchaseInQty, totalPurchaseInQty and checkedQty default to "" rather than null.
         */
        public String purchaseInQty="";
        public String totalPurchaseInQty="";
        public String rQty;
        public String checkedQty="";
        /**
         * Defaults to false; nothing in this class sets it.
         */
        public boolean partSendStatu=false;
        public String excludeTaxPrice;
        public String purchasePrice;
        public String maxExcludeTaxPrice;
        public String stockActualQty;
        public String minBasePrice;
        public String lockOrderable;
        public String minExcludeTaxPrice;
        public int qty;
        public String maxBasePrice;
        public String stockQty;
        public String asiId;
        public String purchaserIId;
        public String purchaserSkuId;
        public String purchaserPic;
        public String purchaserSalePrice;
        public String purchaseQty;
        public String purchaserPropertiesValue;
        public String companyOrderAble;
        public int deliveringQty;
        public String companyWHQty;
        public String taxRate;

        public String exists="";
        /**
         * These four lists hold per-SKU check models and color-grouped models; nothing in this
         * class fills or reads them.
         */
        public ArrayList<SkuCheckModel> skuUnSentCheckModels;
        public ArrayList<ColorSkusModel> colorUnSentSkusModels;
        public ArrayList<SkuCheckModel> skuCheckModels;
        public ArrayList<ColorSkusModel> colorSkusModels;
        /**
         * Nested items of the same type. Serializing an item also serializes this whole subtree.
         */
        public ArrayList<OrderSkuItem> skus;

        //UI设置
        public int index = 0;
        /**
         * UI-only defaults: both fixed price strings start as "" and itemSkuExists starts true.
         */
        public String fixedPrice = "";
        public String fixedPriceDesc = "";
        public boolean itemSkuExists = true;
    }
}
