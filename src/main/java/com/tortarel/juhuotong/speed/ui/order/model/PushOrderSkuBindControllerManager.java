/*
 * Holds the sku binding state for one order as a process-wide singleton. initData splits the
 * model's skus into bound ones (exists is "true") and unbound ones, fills empty fields of the
 * unbound ones from their purchaser-side values, and keeps a parallel cache list. The UI then sets
 * chooseIndex or changeIndex and bindTypeEnum. bindSku reads those to build either a purchaser
 * rebind request through ItemApi or an order bind request through SaleOrderApi.
 * getFilterProductModels groups skus by item id into ProductModel entries, and destroy drops the
 * state and the instance so the next getInstance starts fresh.
 */
package com.tortarel.juhuotong.speed.ui.order.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.model.request.BindSkuRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.Item;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseBindSkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推送订单进来的sku 数据 绑定控制器
 */
public class PushOrderSkuBindControllerManager {

    /**
     * Source model from initData; bindSku reads its cusId, and its oId with orderId as the
     * fallback when oId is empty.
     */
    public DrpSkusModel drpSkusModel;

    /**
     * 换绑的当前下标
     */
    public int changeIndex = -1;

    /**
     * 选择的当前下标
     */
    public int chooseIndex;

    /**
     * 未绑定的订单商品sku列表
     */
    private ArrayList<SkuCheckModel> unBindSkus = new ArrayList<>();

    /**
     * Second list holding the same unbound elements as unBindSkus; getCurPickSku indexes this one,
     * so chooseIndex refers to positions in it.
     */
    private ArrayList<SkuCheckModel> unBindCacheSkus = new ArrayList<>();

    /**
     * Skus whose exists flag equals "true" ignoring case; getCurChangeSku indexes it with
     * changeIndex.
     */
    private ArrayList<SkuCheckModel> bindedSkus = new ArrayList<>();


    /**
     * Created lazily in getInstance and set back to null by destroy.
     */
    private static PushOrderSkuBindControllerManager inStance;

    /**
     * Selects which request bindSku builds; it starts as ORDER_BIND_SKU and initData does not
     * reset it, so callers set it before each binding flow.
     */
    private BindTypeEnum bindTypeEnum = BindTypeEnum.ORDER_BIND_SKU;

    /**
     * ORDER_BIND_SKU binds the picked unbound sku, ORDER_CHANGE_SKU rebinds a bound sku through
     * the order API, and PURCHASE_CHANGE_SKU rebinds a bound sku through the purchaser API.
     */
    public enum BindTypeEnum {
        ORDER_BIND_SKU,
        ORDER_CHANGE_SKU,
        PURCHASE_CHANGE_SKU
    }

    public void setBindTypeEnum(BindTypeEnum bindTypeEnum) {
        this.bindTypeEnum = bindTypeEnum;
    }

    public BindTypeEnum getBindTypeEnum() {
        return bindTypeEnum;
    }

    /**
     * Double-checked creation: the unlocked check returns an existing instance without locking,
     * and the second check inside the lock keeps two threads from both creating one.
     */
    public static PushOrderSkuBindControllerManager getInstance() {
        if (inStance != null) {
            return inStance;
        }

        synchronized (PushOrderSkuBindControllerManager.class) {
            if (inStance != null) {
                return inStance;
            }
            inStance = new PushOrderSkuBindControllerManager();
            return inStance;
        }
    }


    /**
     * Same as initData(model, null), so sku prices are left as they are.
     */
    public void initData(DrpSkusModel drpSkusModel) {
        initData(drpSkusModel, null);
    }

    /**
     * Rebuilds both lists from drpSkusModel.skus, so it must run before any index lookup or
     * bindSku call. If obj is an OrderDetailModel, every sku's price is set to its purchasePrice;
     * any other obj, or null, leaves prices unchanged.
     */
    public void initData(DrpSkusModel drpSkusModel, Object obj) {
        this.drpSkusModel = drpSkusModel;
        ArrayList<SkuCheckModel> skus = drpSkusModel.skus;
        unBindSkus = new ArrayList<>();
        bindedSkus = new ArrayList<>();
        String fromType = "";

        if (obj != null && obj instanceof OrderDetailModel) {
            OrderDetailModel orderDetailModel = (OrderDetailModel) obj;
            fromType = "快销采购";
        }

        for (SkuCheckModel skuCheckModel : skus) {
            if ("快销采购".equals(fromType)) {
                skuCheckModel.price = skuCheckModel.purchasePrice;
            }
            // Bound skus are added as they are; only unbound ones get the field backfill below.
            if (skuCheckModel.exists.equalsIgnoreCase("true")) {
                bindedSkus.add(skuCheckModel);
            } else {
                // Each of the four fields is copied from its purchaser-side counterpart only when
                // it is empty and the counterpart is not. For example, iId "" with purchaserIId
                // "88" becomes "88", while a non-empty iId is kept.
                if (StringUtil.isEmpty(skuCheckModel.iId)) {
                    if (!StringUtil.isEmpty(skuCheckModel.purchaserIId)) {
                        skuCheckModel.iId = skuCheckModel.purchaserIId;
                    }
                }

                if (StringUtil.isEmpty(skuCheckModel.skuId)) {
                    if (!StringUtil.isEmpty(skuCheckModel.purchaserSkuId)) {
                        skuCheckModel.skuId = skuCheckModel.purchaserSkuId;
                    }
                }

                if (StringUtil.isEmpty(skuCheckModel.pic)) {
                    if (!StringUtil.isEmpty(skuCheckModel.purchaserPic)) {
                        skuCheckModel.pic = skuCheckModel.purchaserPic;
                    }
                }

                if (StringUtil.isEmpty(skuCheckModel.propertiesValue)) {
                    if (!StringUtil.isEmpty(skuCheckModel.purchaserPropertiesValue)) {
                        skuCheckModel.propertiesValue = skuCheckModel.purchaserPropertiesValue;
                    }
                }
                unBindSkus.add(skuCheckModel);
            }
        }

        // The cache is cleared first, so calling initData again on the same instance replaces
        // the unbound skus instead of appending them.
        unBindCacheSkus.clear();
        unBindCacheSkus.addAll(unBindSkus);
    }

    public ArrayList<SkuCheckModel> getUnBindSkus() {
        return unBindSkus;
    }
    public ArrayList<SkuCheckModel> getUnBindCacheSkus() {
        return unBindCacheSkus;
    }
    public ArrayList<SkuCheckModel> getBindedSkus() {
        return bindedSkus;
    }

    /**
     * 获取当前选中的sku
     */
    public SkuCheckModel getCurPickSku() {
        // Returns null when chooseIndex is at or past the cache size, for example chooseIndex 3
        // with 3 cached skus.
        if (unBindCacheSkus != null && chooseIndex < unBindCacheSkus.size()) {
            return unBindCacheSkus.get(chooseIndex);
        }
        return null;
    }

    /**
     * 获取当前换绑的sku
     */
    public SkuCheckModel getCurChangeSku() {
        // Returns null when changeIndex is at or past the bound list size, for example changeIndex
        // 2 with two bound skus.
        if (bindedSkus != null && changeIndex < bindedSkus.size()) {
            return bindedSkus.get(changeIndex);
        }
        return null;
    }

    /**
     * 绑定
     */
    public void bindSku(SkuModel skuModel, OkHttpCallback callback) {
        // Purchaser rebind sends one pair that maps the bound sku's purchaserSkuId to the chosen
        // skuModel's skuId. It returns before the order request is built.
        if (bindTypeEnum == BindTypeEnum.PURCHASE_CHANGE_SKU) {
            PurchaseBindSkuModel purchaseBindSkuModel = new PurchaseBindSkuModel();
            purchaseBindSkuModel.supplierSkuId = skuModel.skuId;
            purchaseBindSkuModel.purchaserSkuId = getCurChangeSku().purchaserSkuId;

            ArrayList<PurchaseBindSkuModel> purchaseBindSkuModels = new ArrayList<>();
            purchaseBindSkuModels.add(purchaseBindSkuModel);
            // The wrapper forwards onResponse and onError to the caller's callback unchanged.
            ItemApi.updatePurchaserBindSku(drpSkusModel.cusId, false, purchaseBindSkuModels, new OkHttpCallback<JSONObject>() {
                @Override
                public void onResponse(int i, JSONObject jsonObject, int i1) {
                    callback.onResponse(i, jsonObject, i1);
                }

                @Override
                public void onError(int i, String s, int i1, OkHttpRequest okHttpRequest) {
                    callback.onError(i, s, i1, okHttpRequest);
                }
            });
            return;
        }
        BindSkuRequestModel requestModel = new BindSkuRequestModel();
        requestModel.setCusId(drpSkusModel.cusId);
        // The order id is oId, or orderId when oId is empty.
        if (!StringUtil.isEmpty(drpSkusModel.oId)) {
            requestModel.setOId(drpSkusModel.oId);
        } else {
            requestModel.setOId(drpSkusModel.orderId);
        }
        ArrayList<Item> items = new ArrayList<>();
        SkuCheckModel pickSkuModel;
        // ORDER_BIND_SKU takes the sku from the unbound cache at chooseIndex. PURCHASE_CHANGE_SKU
        // has already returned, so the else branch is ORDER_CHANGE_SKU, which takes the bound sku
        // at changeIndex.
        if (bindTypeEnum == BindTypeEnum.ORDER_BIND_SKU) {
            pickSkuModel = getCurPickSku();
        } else {
            pickSkuModel = getCurChangeSku();
        }
        // When no sku is found, the request is sent with no items set.
        if (pickSkuModel != null) {
            Item item = new Item();
            // Maps the order's purchaser-side sku id to the id of the sku the user chose.
            item.setShopSkuId(pickSkuModel.purchaserSkuId);
            item.setSkuId(skuModel.skuId);
            items.add(item);
            requestModel.setItems(items);
        }


        SaleOrderApi.bindSku(requestModel, callback);

    }

    /**
     * 销毁 清空实例
     */
    public void destroy() {
        // Clears the state and the singleton reference; the next getInstance returns a new
        // instance with empty lists.
        drpSkusModel = null;
        unBindSkus = null;
        bindedSkus = null;
        inStance = null;
    }

    /**
     * Groups skus into one ProductModel per iId, in order of first appearance. Each sku is first
     * changed in place: salePrice takes price, qty becomes "0", and
     * BillingDataManager.setSkuColorAndSize is called before bindProductSku reads its size and
     * color. Example: A(iId 1, red, S), B(iId 1, blue, S) and C(iId 2) give two products; the
     * first has skus [A, B], sizeList [S] and colorList [red, blue].
     */
    public ArrayList<ProductModel> getFilterProductModels(ArrayList<SkuCheckModel> skus) {

        ArrayList<ProductModel> productModels = new ArrayList<>();
        ArrayList<String> iIds = new ArrayList<String>();
        HashMap<String, ProductModel> map = new HashMap<>();
        ProductModel productModel;
        for (SkuCheckModel skuCheckModel : skus) {
            skuCheckModel.salePrice = skuCheckModel.price;
            skuCheckModel.qty = "0";
            BillingDataManager.getInstance().setSkuColorAndSize(skuCheckModel);
            // The list records ids already seen, and the map finds the product already made for a
            // repeated id.
            if (!iIds.contains(skuCheckModel.iId)) {//筛选id
                iIds.add(skuCheckModel.iId);
                productModel = initProductModel(skuCheckModel);
                map.put(skuCheckModel.iId, productModel);
                productModels.add(productModel);
            } else {
                productModel = map.get(skuCheckModel.iId);
            }
            bindProductSku(productModel, skuCheckModel);
        }
        return productModels;
    }

    /**
     * A new product takes name, price, costPrice and iId from the first sku of its group, and
     * starts with qty "0" and empty lists.
     */
    private ProductModel initProductModel(SkuCheckModel skuCheckModel) {
        ProductModel productModel = new ProductModel();
        productModel.qty = "0";
        productModel.skus = new ArrayList<>();
        productModel.colorList = new ArrayList<>();
        productModel.sizeList = new ArrayList<>();
        productModel.name = skuCheckModel.name;
        productModel.price = skuCheckModel.price;
        productModel.costPrice = skuCheckModel.costPrice;
        productModel.iId = skuCheckModel.iId;

        return productModel;
    }

    /**
     * Adds the sku and records each size and each color only once; the product's pic is the first
     * non-empty sku pic seen.
     */
    private void bindProductSku(ProductModel productModel, SkuCheckModel skuCheckModel) {

        if (!productModel.sizeList.contains(skuCheckModel.size))
            productModel.sizeList.add(skuCheckModel.size);
        if (!productModel.colorList.contains(skuCheckModel.color))
            productModel.colorList.add(skuCheckModel.color);

        productModel.skus.add(skuCheckModel);
        if (StringUtil.isEmpty(productModel.pic))
            productModel.pic = skuCheckModel.pic;//用规格的图片
    }
}
