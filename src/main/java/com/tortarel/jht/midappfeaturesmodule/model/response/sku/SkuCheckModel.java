/*
 * Extends the SKU model with the per-line state of a bill being entered on the device: quantities,
 * prices, matched purchaser and supplier data, and return limits. The checked quantity is kept in
 * one of two fields, the int checkedQty or the string checkedStocktakingQty. The accessors choose
 * between them from the global BillingDataManager order type and the decimal-quantity user
 * setting, both read at the moment of the call. Writes and reads must happen under the same order
 * type and setting, or a value stored in one field is read back from the other.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;

public class SkuCheckModel extends SkuModel implements Cloneable {


    public boolean is_sku_pack;
    public int sub_pack_qty;
    public int select_qty;//出库单选中的该sku需要录入的总条码数(小条码数量之和)
    public String oiId;//出入库明细id, 无则新增; 有则为更新
    public String item_pay_amount;
    public String inQty;
    public String initQty;
    public String initPrice;
    public String updateQty;
    public String excludeTaxPrice;
    public String check_show_modify_qty;

    public int leftQty = 0;

    public String allocated_qty;//已出库数量
    public String checkedStocktakingQty = "";
    /**
     * 开单-销售  保存订单所需字段
     */
    public BillType billType = BillType.SALE; //  销售还是退货
    public boolean isOrderSku;    //是否是 订单转  货品， true 货品已单转单而来  当操作是单转单模式时， 货品只能删除
    public boolean isFromOrder = false;

    public  String delete = "";
    public int ioQty;	//数量（出入库单）
    public String amount;	//总金额（出入库单）
    public String checkedPrice = "";	//出入库单价（出库单）
    public String fixedPrice = "";	//出入库单价（出库单）

    public boolean isFirstUnbind = false;      //true最原始的未绑定


    public String purchaserSkuId;
    public String supplierSkuId;
    public String purchaserIId;//采购商货品编号(匹配后才有值)
    public String purchaserSalePrice;//采购商价格
    public String purchaserPropertiesValue;//采购商规格(匹配后才有值)
    public String supplierIId;//供销商货品编号(匹配后才有值)
    public String supplierSalePrice;//供销商价格
    public String supplierPropertiesValue;//供销商规格(匹配后才有值)
    public String showCombinePropertiesValue; //组合装的商家编码
    public String purchaserPic;//采购商图片(匹配后才有值)
    public String supplierPic;//供销商图片(匹配后才有值)
    public String srcIId;//被匹配的商品编码(匹配后才有值)
    public String srcSkuId;//被匹配的SKUID(匹配后才有值)
    public int sort = 0;//索引


    /**********采购**********/
    public String saledQty = "";    //本仓库可售库存
    public String returnedQty = "";    //已退货数量
    public String canReturnQty = "";    //可退货数量
    public String maxCanReturnQty = "";    //最大可退数量

    /******* 采购 开单 老板宝货品扫条码 ******/
    public String exists = "true";    //是否存在
    public String waitQty = "";    //待入库 数量  ，可小数



    public SkuCheckModel oldUnBindSku;//未绑定的订单目标货品


    /*****组合装 数据******/
    public String ioiId = "";    //组合装入库 后台返回, 删除组合装时传给后台的。 其他地方暂时用不到

    /**
     * Returns the string field for a stocktake, or for a purchase order with decimal quantities
     * turned on; otherwise it formats the int field, so checkedQty 3 gives "3". Only the
     * purchase-order case turns an empty string into "0". A stocktake with nothing entered returns
     * checkedStocktakingQty unchanged.
     */
    public String getCheckQtyStr() {
        if ((BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) ||
                (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && UserConfigManager.getIsUseOrderQtyDecimal())) {
            if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && StringUtil.isEmpty(checkedStocktakingQty)) {
                return "0";
            }
            return checkedStocktakingQty;
        } else {
            return checkedQty +"";
        }
    }

    /**
     * 设置移动端出入库的各种单据
     */
    public void setCheckQtyStr(String qty) {
        // Uses the same condition as getCheckQtyStr, so that getter reads back what was stored
        // here. In the integer case the text goes through StringEKt.parseInt, and only checkedQty
        // changes.
        if ((BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) ||
                (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && UserConfigManager.getIsUseOrderQtyDecimal())) {
            checkedStocktakingQty = qty;
        } else {
            checkedQty = StringEKt.parseInt(qty);
        }
    }

    /**
     * 设置移动端采购单据
     */
    public void setPurchaseCheckQtyStr(String qty) {
        // Unlike setCheckQtyStr, this ignores the order type. It picks the field from the
        // decimal-quantity setting alone.
        if (UserConfigManager.getIsUseOrderQtyDecimal()) {
            checkedStocktakingQty = qty;
        } else {
            checkedQty = StringEKt.parseInt(qty);
        }

    }


    /**
     * Marked transient, so Java serialization of this Serializable model leaves it out and it
     * comes back as 0.
     */
    public transient int localHeight = 0;              //  进入购物车后动态设置  本地行的高度缓存，
    public int checkedReturnQty;                                  //服务器返回的   有效退货数量

    public int checkedQty;                                            // 数量（出入库时 销售，采购开单已单转单的货品的数量）
    public boolean isCombine = false;                       //是否为组合装

    /**
     * Goes through SkuModel.clone, which copies the stock list, the quantity map and the
     * other-price list. Reference fields declared here, such as oldUnBindSku, still point to the
     * same objects as the original.
     */
    @Override
    public SkuCheckModel clone() throws CloneNotSupportedException {
        return (SkuCheckModel) super.clone();
    }
}
