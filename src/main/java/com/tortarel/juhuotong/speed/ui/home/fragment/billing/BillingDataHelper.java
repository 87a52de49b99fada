/*
 * Reconciles the billing screen's shared selection, held in the BillingDataManager singleton, with
 * fresh server data and turns it into an order request. updateDrpPrice copies prices, stock and
 * packing fields from a refreshed SKU list onto the selected SKUs. On a distributor switch it also
 * zeroes the lines that list lacks. formGoods rebuilds each selected goods from a server JSON
 * keyed by item id and carries the chosen quantities over. filterSkus pads colours with skuId-less
 * placeholders, which formGoods strips again. getPayRequestModel validates the selection and
 * builds an OrderModel from a JSON copy of it.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.SmallApp;
import com.tortarel.juhuotong.speed.model.sku.OrderModel;
import com.tortarel.juhuotong.speed.util.GoodsSortUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Holds no fields of its own; all state lives in the BillingDataManager singleton, which the
 * methods read and rewrite in place.
 */
public class BillingDataHelper {

    /**
     * Merges a refreshed SKU list into allSkuArray by skuId and returns a message naming the lines
     * dropped on a distributor switch, or "" otherwise. With isChangeDrpPrice false, the list
     * price also becomes the checked price. With true, the selling price is replaced and return
     * quantities are cleared.
     */
    public String updateDrpPrice(ArrayList<SkuModel> skus, boolean isChangeDrpPrice) {
        if (isChangeDrpPrice) {
            Timber.d("===================================切换分销价格====================================");
        } else {
            Timber.d("===================================只刷新成本价、库存、基本售价====================================");
        }

        ArrayList<SkuModel> remSkusList = new ArrayList<>();

        // Every selected SKU is compared with every refreshed one, with no break, so if skus holds
        // a skuId twice the later entry's values are the ones kept.
        for (SkuCheckModel skuModel : BillingDataManager.getInstance().allSkuArray) {
            boolean isFind = false;

            for (SkuModel skusModel : skus) {

                if (skuModel.skuId.equals(skusModel.skuId)) {
                    isFind = true;
                    skuModel.cusPrice = skusModel.cusPrice;
                    //分销价走接口失败的情况，上报友盟记录
                    if (BillingDataManager.getInstance().getDrpModel() != null && StringUtil.isEmpty(skusModel.cusPrice)) {
                        addErrorDrpPriceEvent(skusModel.iId, skusModel.propertiesValue, isChangeDrpPrice);
                    }

                    // On a purchase order tied to a poId, or when OrderType.isUserCostPrice()
                    // holds and the line has a positive iOId, the cost price already on the line
                    // is kept rather than replaced below.
                    boolean isPurchase = BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && StringUtil.isNotEmpty(BillingDataManager.getInstance().poId);
                    // 是否是有录入建议零售价的进销调出，是的话 成本价使用 用户填写的
                    boolean isChukuWithPrice = OrderType.isUserCostPrice() && StringUtil.toFloat(skuModel.iOId) > 0;

                    // Only a plain refresh stores the list price as the checked price; a
                    // distributor switch leaves the user's checked price alone.
                    if (!isChangeDrpPrice) {
                        skuModel.checkedPrice = skusModel.price;
                    }

                    // The selling price is refreshed on a switch or when the line has none yet; a
                    // sale-order line that already shows a fixed-price label keeps its price.
                    if (isChangeDrpPrice || StringUtil.isEmpty(skuModel.price)) {
                        // 销售单中已是固定价的不覆盖价格
                        if (BillingDataManager.getInstance().orderType != OrderType.SALE_ORDER || TextUtils.isEmpty(skuModel.fixedPriceDesc)) {
                            skuModel.price = skusModel.price;
                        }
                    }
                    if (!isPurchase && !isChukuWithPrice) {
                        skuModel.costPrice = skusModel.costPrice;
                    }
                    skuModel.stockQty = skusModel.stockQty;
                    skuModel.usableQty = skusModel.usableQty;
                    skuModel.saleQty = skusModel.saleQty;
                    skuModel.stockActualQty = skusModel.stockActualQty;
                    skuModel.lockOrderable = skusModel.lockOrderable;
                    skuModel.purchaseQty = skusModel.purchaseQty;
                    skuModel.basePrice = skusModel.basePrice;
                    skuModel.otherPrice = skusModel.otherPrice;
                    // Re-derives the fixed-price label from each other-price entry whose price
                    // string equals fixedPrice; with several equal entries the last one wins.
                    // Matching is by exact string, so "10" and "10.00" do not match.
                    if (skuModel.otherPrice!=null&&!skuModel.otherPrice.isEmpty()&&!TextUtils.isEmpty(skuModel.fixedPrice)){
                        for (OtherPriceConfigModel otherPriceConfig:skuModel.otherPrice
                             ) {
                            if(skuModel.fixedPrice.equals(otherPriceConfig.getPrice())){
                                skuModel.fixedPriceDesc=otherPriceConfig.getDesStr();
                            }
                        }
                    }

                    // An empty bin from the server does not wipe the bin already on the line.
                    skuModel.bin = StringUtil.isEmpty(skusModel.bin) ? skuModel.bin : skusModel.bin;


                    skuModel.pic = skusModel.pic;
                    if (isChangeDrpPrice) {
                        skuModel.canReturnQty = "";//切换分销商时清空可退数量
                    }

                    // packQty is only filled when the line has none, so a pack size already set
                    // survives; packQtyList is always replaced.
                    if (StringUtil.isEmpty(skuModel.packQty)) {
                        skuModel.packQty = skusModel.packQty;
                    }
                    skuModel.packQtyList = skusModel.packQtyList;


                }

            }
            // Lines the refreshed list no longer contains are collected, except skuId-less
            // placeholders such as those filterSkus adds.
            if (!isFind && !StringUtil.isEmpty(skuModel.skuId)) {
                remSkusList.add(skuModel);
            }
        }

        // Stays "" unless a distributor switch leaves lines unmatched; on a plain refresh
        // unmatched lines are left untouched.
        String msg = "";

        //添加的商品分销商禁售了
        if (remSkusList.size() > 0 && isChangeDrpPrice) {
            for (SkuModel s : remSkusList) {
                // Each line adds "iId:props 、" and the substring drops only the final "、", so
                // lines A1 red;S and B2 blue;M give "A1:red;S 、B2:blue;M " before the suffix.
                msg += s.iId + ":" + s.propertiesValue + " 、";
            }
            msg = msg.substring(0, msg.length() - 1) + "对该分销商禁售，已剔除";
            // Every listed SKU came from allSkuArray, so the inner scan finds it, zeroes its
            // checked quantity and removes it from remSkusList, which lets the while loop end.
            // Removal is from remSkusList, not the list being iterated; matching ignores case.
            while (remSkusList.size() > 0) {
                SkuModel skuModel = remSkusList.get(0);
                for (SkuCheckModel skinCkhModel : BillingDataManager.getInstance().allSkuArray) {
                    if (skinCkhModel.skuId.equalsIgnoreCase(skuModel.skuId)) {
                        skinCkhModel.checkedQty = 0;
                        remSkusList.remove(skuModel);
                    }
                }
            }
        }

        return msg;
    }

    /**
     * Builds a "*"-separated remark: distributor name, the order number when an existing order is
     * edited, item id, properties and the switch flag, then the current time after two spaces. It
     * sends this as an analytics event, and any exception is swallowed so reporting does not
     * interrupt the price update.
     */
    private void addErrorDrpPriceEvent(String iid, String propertiesValue, boolean isChooseDrp) {
        try {
            String remark = BillingDataManager.getInstance().getDrpModel().text;//分销商
            remark += "*";
            if (BillingDataManager.getInstance().hasOrder() && BillingDataManager.getInstance().getOrderDetailModel() != null) {
                remark +=
                        "订单号:" + BillingDataManager.getInstance().getOrderDetailModel().oId;
            }

            remark += "*" + iid + "*" + propertiesValue + "*" + isChooseDrp + "  " + DateUtil.getNowTimeStr();
            UMengEvent.addDrpPriceErrorEvent(SmallApp.getAppContext(), remark);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds every goods in goodsArray from resData, whose keys are item ids. It iterates over a
     * copy of goodsArray taken before clearSkus and addGoods touch the manager. Returns the iid of
     * the last goods found in resData, or "" if none was found.
     */
    public synchronized String formGoods(com.alibaba.fastjson.JSONObject resData) {
        String goodIds = "";
        ArrayList<GoodsModel> tempGoodsArray = new ArrayList<>();
        tempGoodsArray.addAll(BillingDataManager.getInstance().goodsArray);
        BillingDataManager.getInstance().clearSkus();
        for (GoodsModel goodsModel : tempGoodsArray) {
            // Gift goods carry the "#赠品#" marker in their iId. The marker is stripped to look up
            // server data and kept as the isGift flag for the rebuilt lines.
            String iid = goodsModel.iId.replace("#赠品#", "");
            //带“#赠品#”标记的为赠品商品
            boolean isGiftGoods = goodsModel.iId.contains("#赠品#");
            if (resData.containsKey(iid)) {
                com.alibaba.fastjson.JSONObject goodData = resData.getJSONObject(iid);
                com.alibaba.fastjson.JSONArray tempArray = goodData.getJSONArray("sizeList");
                com.alibaba.fastjson.JSONArray sizeArray = new com.alibaba.fastjson.JSONArray();

                // A size list holding just one empty string is treated as having no sizes at all.
                if (tempArray != null && tempArray.size() == 1 && StringUtil.isEmpty(tempArray.getString(0))) {
                    tempArray.clear();
                }
                if (tempArray != null) {
                    // sizeArray is this goods' sort order: server sizes first, then sizes only the
                    // selection has, appended further down.
                    sizeArray.addAll(tempArray);
                }
                // 解析返回数据中的sku
                ArrayList<ColorSkusModel> colorSkusArray = new ArrayList<>();
                // skus is read with Gson into a raw list and re-parsed from its toString with
                // fastjson into SkuCheckModel objects; the resulting map is looked up by colour
                // below.
                ArrayList skusArray = new Gson().fromJson(goodData.getString("skus"), ArrayList.class);
                List<SkuCheckModel> skus = com.alibaba.fastjson.JSONObject.parseArray(skusArray.toString(), SkuCheckModel.class);
                HashMap<String, ColorSkusModel> sortedSizeMap = BillingDataManager.getInstance().getColorSkusModelsMap(tempArray, (ArrayList<SkuCheckModel>) skus);


                // Starts as all selected colours; each colour the server returns is removed, so
                // what remains are the colours carried over unchanged at the end.
                HashMap<String, ColorSkusModel> allColorSkusHashMap = new HashMap<>();

                // 记录已选颜色，并去掉没有skuId的规则
                for (ColorSkusModel colorSkusModel : goodsModel.colorSkus) {
                    allColorSkusHashMap.put(colorSkusModel.color, colorSkusModel);
                    ArrayList<SkuCheckModel> remSkuCheckModels = new ArrayList<>();
                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                        // Drops skuId-less placeholders, such as those filterSkus adds, so they
                        // are neither merged nor copied into the rebuilt goods.
                        if (StringUtil.isEmpty(skuCheckModel.skuId)) {
                            remSkuCheckModels.add(skuCheckModel);
                        }

                    }

                    colorSkusModel.skus.removeAll(remSkuCheckModels);
                }

                //遍历用户已选择商品，依次与返回数据进行匹配
                for (ColorSkusModel colorSkusModel : goodsModel.colorSkus) {
                    if (sortedSizeMap.containsKey(colorSkusModel.color)) {
                        // 找出一条符合当前选中这条颜色规则的model
                        allColorSkusHashMap.remove(colorSkusModel.color);//已经取到新的颜色库存，将不需要再从原来的数据取
                        // Deep copy through a JSON round trip, so edits below don't change the
                        // model held in sortedSizeMap.
                        ColorSkusModel colorSkuModel = JSONObject.parseObject(JSON.toJSONString(sortedSizeMap.get(colorSkusModel.color)), ColorSkusModel.class);
                        //沿用已选颜色的开单类型
                        colorSkuModel.billType = colorSkusModel.billType;
                        List<SkuCheckModel> newSizes = colorSkuModel.skus;
                        // 按skuId合并已选数量
                        Map<String, SkuCheckModel> countSkuMap = new HashMap<>();
                        // countSkuMap sums the selected quantity per skuId on clones: selected
                        // lines X "2" and X "3" give one entry X "5". Entries are removed once the
                        // server returns that skuId, leaving only selections the server no longer
                        // lists.
                        for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {

                            if (!sizeArray.contains(skuCheckModel.size))
                                sizeArray.add(skuCheckModel.size);

                            if (countSkuMap.containsKey(skuCheckModel.skuId)) {
                                countSkuMap.get(skuCheckModel.skuId).setCheckQtyStr(NumberUtils.add(countSkuMap.get(skuCheckModel.skuId).getCheckQtyStr(), skuCheckModel.getCheckQtyStr()));
                            } else {
                                try {
                                    countSkuMap.put(skuCheckModel.skuId, skuCheckModel.clone());
                                } catch (CloneNotSupportedException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                        // Collections.replaceAll only sets elements in place, so replacing rows
                        // during this for-each over newSizes does not throw
                        // ConcurrentModificationException.
                        for (SkuCheckModel newSkuCheckModel : newSizes) {
                            // 为新规则赋值
                            newSkuCheckModel.isGift = isGiftGoods;
                            newSkuCheckModel.billType = colorSkusModel.billType;
                            String saveCheckQty = "";
                            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                                // Server rows with a skuId are matched by skuId ignoring case;
                                // rows without one are matched by exact propertiesValue.
                                if (!StringUtil.isEmpty(newSkuCheckModel.skuId)) {
                                    if (countSkuMap.containsKey(newSkuCheckModel.skuId)) {
                                        countSkuMap.remove(newSkuCheckModel.skuId);
                                    }

                                    if (skuCheckModel.skuId.equalsIgnoreCase(newSkuCheckModel.skuId)) {

                                        // Non-empty selected quantities of duplicate lines are
                                        // added up, so the whole chosen quantity is kept.
                                        if (!TextUtils.isEmpty(skuCheckModel.getCheckQtyStr())) {
                                            // Trace for selected X "2" and X "3": the first match
                                            // yields "2" and puts its copy in newSizes; the second
                                            // match finds that copy, yields "5" and replaces it,
                                            // leaving one X row at "5".
                                            saveCheckQty = NumberUtils.add(saveCheckQty, skuCheckModel.getCheckQtyStr());
                                        }

                                        // Writes onto the selected line as well, so the goods in
                                        // goodsArray is changed too; the stock fields come from
                                        // the server row.
                                        skuCheckModel.setCheckQtyStr(saveCheckQty);
                                        skuCheckModel.stockQty = newSkuCheckModel.stockQty;
                                        skuCheckModel.stockActualQty = newSkuCheckModel.stockActualQty;
                                        skuCheckModel.saleQty = newSkuCheckModel.saleQty;
                                        skuCheckModel.usableQty = newSkuCheckModel.usableQty;
                                        //用复制出的新对象替换列表中的原规则
                                        SkuCheckModel skuCheckModel1 = JSON.parseObject(JSON.toJSONString(skuCheckModel), SkuCheckModel.class);
                                        Collections.replaceAll(newSizes, newSkuCheckModel, skuCheckModel1);
                                        // Pointing newSkuCheckModel at the inserted copy lets a
                                        // later duplicate match find and replace that copy instead
                                        // of the original row, which is no longer in the list.
                                        newSkuCheckModel = skuCheckModel1;
                                    }

                                } else {
                                    // Without a skuId only the first non-empty selected quantity
                                    // is taken, not a sum, and only stockQty and usableQty are
                                    // copied.
                                    if (skuCheckModel.propertiesValue.equals(newSkuCheckModel.propertiesValue)) {

                                        if (countSkuMap.containsKey(skuCheckModel.skuId)) {
                                            countSkuMap.remove(skuCheckModel.skuId);
                                        }

                                        if (TextUtils.isEmpty(saveCheckQty) && !TextUtils.isEmpty(skuCheckModel.getCheckQtyStr())) {
                                            saveCheckQty = NumberUtils.add(saveCheckQty, skuCheckModel.getCheckQtyStr());
                                        }
                                        skuCheckModel.setCheckQtyStr(saveCheckQty);
                                        skuCheckModel.stockQty = newSkuCheckModel.stockQty;
                                        skuCheckModel.usableQty = newSkuCheckModel.usableQty;
                                        SkuCheckModel skuCheckModel1 = JSON.parseObject(JSON.toJSONString(skuCheckModel), SkuCheckModel.class);
                                        Collections.replaceAll(newSizes, newSkuCheckModel, skuCheckModel1);
                                        newSkuCheckModel = skuCheckModel1;
                                    }
                                }
                            }
                        }

                        // countSkuMap 中剩下的是未匹配到的已选规则，补回到该颜色中
                        Set<String> countKeys = countSkuMap.keySet();
                        // Leftover selections are appended as deep copies marked with this goods'
                        // gift flag.
                        for (String key : countKeys) {
                            SkuCheckModel skuCheckModel = JSON.parseObject(JSON.toJSONString(countSkuMap.get(key)), SkuCheckModel.class);
                            skuCheckModel.isGift = isGiftGoods;
                            colorSkuModel.skus.add(skuCheckModel);
                        }
                        //按尺码顺序重新排序
                        Collections.sort(colorSkuModel.skus, (Comparator) (o1, o2) -> (sizeArray.indexOf(((SkuCheckModel) o1).size) - sizeArray.indexOf(((SkuCheckModel) o2).size)));
                        colorSkusArray.add(colorSkuModel);
                    }


                }

                // 把剩余的颜色也添加进去
                Set<String> colorKeys = allColorSkusHashMap.keySet();
                // Colours the server did not return are added unchanged; they come from a HashMap,
                // so their order is unspecified.
                for (String key : colorKeys) {
                    colorSkusArray.add(allColorSkusHashMap.get(key));
                }

                // 这里最后保存数据
                BillingDataManager.getInstance().addGoods(colorSkusArray);

                // Overwritten for each goods found, so only the last one is returned.
                goodIds = iid;
            } else {
                // Goods absent from resData keep their selected lines, regrouped into colour
                // models by GoodsSortUtil.
                ArrayList<SkuCheckModel> skuCheckModelArrayList = new ArrayList<>();

                for (ColorSkusModel colorSkusModel : goodsModel.colorSkus) {
                    skuCheckModelArrayList.addAll(colorSkusModel.skus);
                }
                ArrayList<ColorSkusModel> newSkusArray = GoodsSortUtil.getColorSkusModels(skuCheckModelArrayList, true);
                BillingDataManager.getInstance().addGoods(newSkusArray);
            }
        }

        return goodIds;

    }


    /**
     * Checks selection, distributor and permission, and on the first failure shows a toast and
     * returns null. The request is built from a JSON copy of the selected skus, so the price
     * rewrites below leave the manager's own lines unchanged.
     */
    public OrderModel getPayRequestModel(OnCommitListener onCommitListener) {
        BillingDataManager data = BillingDataManager.getInstance();
        //销售订单有无设置税率
        boolean isHasTaxRate = data.orderType == OrderType.SALE_ORDER && StringUtil.isNotEmpty(data.getTaxRate());
        ArrayList<SkuCheckModel> selectModel = (ArrayList<SkuCheckModel>) JSON.parseArray(com.alibaba.fastjson.JSONObject.toJSONString(BillingDataManager.getInstance().getSelectedSkus()), SkuCheckModel.class);

        if (selectModel == null || selectModel.isEmpty()) {
            ToastUtil.getInstance().showToast("请选择商品");
            return null;
        }
        if (BillingDataManager.getInstance().getDrpModel() == null) {
            ToastUtil.getInstance().showToast("请选择客户");
            return null;
        }

        if (MenuConfigManager.hasNoSaleOrderPermission()) {
            ToastUtil.getInstance().showToast("您没有销售跟退货的权限，请联系管理员开通");
            return null;
        }
        OrderModel model = new OrderModel();
        model.drp_co_id = BillingDataManager.getInstance().getDrpModel().value;
        model.drp_co_name = BillingDataManager.getInstance().getDrpModel().text;
        model.purchaseids = BillingDataManager.getInstance().purchaseids;
        model.ioid = BillingDataManager.getInstance().ioId;
        model.order_id = BillingDataManager.getInstance().orderId;
        model.as_id = BillingDataManager.getInstance().asId;
        model.remark = BillingDataManager.getInstance().remark;
        //销售订单，预订单:订单备注、单品备注

        OrderType orderType = BillingDataManager.getInstance().orderType;
        // Only sale and book orders get per-line permission checks, remarks, price split and qty;
        // other order types send the lines as copied.
        if (orderType == OrderType.SALE_ORDER || orderType == OrderType.BOOK_ORDER) {

            for (SkuCheckModel checkModel : selectModel) {
                // Lines without an ioiId are new. A user limited to returns may not add sales, and
                // one limited to sales may not add returns; the first offending line aborts with
                // null.
                if (MenuConfigManager.hasOnlyReturnPermission() && StringUtil.isEmpty(checkModel.ioiId) && checkModel.billType == BillType.SALE) {
                    ToastUtil.getInstance().showToast("您没有销售的权限，请联系管理员开通");
                    return null;
                }
                if (MenuConfigManager.hasOnlySalePermission() && StringUtil.isEmpty(checkModel.ioiId) && checkModel.billType == BillType.RETURN) {
                    ToastUtil.getInstance().showToast("您没有退货的权限，请联系管理员开通");
                    return null;
                }

                // Goods remarks are attached by iId only outside sku sort mode.
                if ((orderType == OrderType.SALE_ORDER || orderType == OrderType.BOOK_ORDER) && !BillingDataManager.getInstance().isSkusSortMode()) {
                    String remark = BillingDataManager.getInstance().goodsRemarkMap.get(checkModel.iId);
                    if (StringUtil.isNotEmpty(remark)) {
                        checkModel.remark = remark;
                    }
                }
                //有初始价时，下单价与初始价比较
                if (StringUtil.isNotEmpty(checkModel.initPrice)) {
                    // With an initPrice, a changed price moves to checkedPrice and price is
                    // blanked, and an unchanged one is sent as price. The comparison is by float
                    // value, so "10" equals "10.00".
                    if (StringUtil.toFloat(checkModel.price) != StringUtil.toFloat(checkModel.initPrice)) {
                        checkModel.checkedPrice = checkModel.price;
                        checkModel.price = "";
                    } else {
                        checkModel.checkedPrice = "";
                    }
                } else {
                    //下单价是否和客户价相同
                    if (StringUtil.toFloat(checkModel.price) != StringUtil.toFloat(checkModel.cusPrice)) {
                        //下单价不是固定价的时候，设置下单价，固定价为空
                        if (TextUtils.isEmpty(checkModel.fixedPriceDesc)) {
                            // Otherwise the price is compared with the customer price. For
                            // cusPrice 100 and price 90 with no fixed-price label, checkedPrice is
                            // 90 and price and fixedPrice are blank; with a label, fixedPrice is
                            // 90 instead.
                            checkModel.checkedPrice = checkModel.price;
                            checkModel.fixedPrice = "";
                        }else{
                            //下单价是固定价的时候，设置固定价，下单价为空
                            checkModel.fixedPrice = checkModel.price;
                            checkModel.checkedPrice = "";
                        }

                        checkModel.price = "";
                    } else {
                        // When the price equals the customer price, a labelled line sends it as
                        // fixedPrice; otherwise it stays in price and fixedPrice is cleared.
                        checkModel.checkedPrice = "";
                        //下单价和原价一样的时，原价为固定价时，需要传固定价，如果原价为可选的话，就不需要传固定价
                        if (TextUtils.isEmpty(checkModel.fixedPriceDesc)){
                            checkModel.fixedPrice="";
                        }else {
                            checkModel.fixedPrice = checkModel.price;
                            checkModel.price = "";
                        }
                    }
                }

                //qty取下单数量
                checkModel.qty = "" + checkModel.checkedQty;
                // qty was just set from checkedQty; in box mode the pack quantity is also sent as
                // perCarton.
                if (data.isBoxMode()) {
                    checkModel.perCarton = checkModel.packQty; // 包装件数
                }
                //有税率时，各价格乘以税率
                if (isHasTaxRate) {
                    // Each of price, checkedPrice and fixedPrice that does not compare equal to
                    // zero is multiplied by the manager's tax factor, so whichever field carries
                    // the value is taxed.
                    if (NumberUtils.compareTo(checkModel.price, "0") != 0) {
                        checkModel.price = NumberUtils.mul(checkModel.price, data.getTaxRateForMul());
                    }
                    if (NumberUtils.compareTo(checkModel.checkedPrice, "0") != 0) {
                        checkModel.checkedPrice = NumberUtils.mul(checkModel.checkedPrice, data.getTaxRateForMul());
                    }
                    if (NumberUtils.compareTo(checkModel.fixedPrice, "0") != 0) {
                        checkModel.fixedPrice = NumberUtils.mul(checkModel.fixedPrice, data.getTaxRateForMul());
                    }
                }

            }

        }
        // taxRate is sent only when it was applied to the lines.
        if (isHasTaxRate) {
            model.taxRate = BillingDataManager.getInstance().getTaxRate();
        }

        model.iteminfo = selectModel;
        // Amount and pay amount both take the manager's total, and the payment method is always
        // the cash label.
        model.payinfo = new OrderModel.PayInfo();
        model.payinfo.amount = BillingDataManager.getInstance().totalAmount;
        model.payinfo.pay_amount = BillingDataManager.getInstance().totalAmount;
        model.payinfo.payment = "现金支付";
        model.totalQty = "" + BillingDataManager.getInstance().getTotalQty();
        return model;
    }

    /**
     * 补齐所有的sku属性
     */
    public void filterSkus(ArrayList<GoodsModel> goodsArray) {
        // Pads each colour with placeholder skus for sizes other colours of the same goods have.
        // Red S,M and blue M,L give sizes S,M,L, so red gets L and blue gets S. Placeholders have
        // an empty skuId and "color;size" as propertiesValue.
        for (GoodsModel goodsModel : goodsArray) {
            ArrayList<String> goodsSizeArray = getGoodsSizeArray(goodsModel);
            for (ColorSkusModel colorSkusModel : goodsModel.colorSkus) {
                ArrayList<String> addSizeArray = new ArrayList<>();
                addSizeArray.addAll(goodsSizeArray);
                ArrayList<String> colorSizeArray = getColorSizeArray(colorSkusModel);
                addSizeArray.removeAll(colorSizeArray);
                if (addSizeArray.size() > 0) {
                    for (String size : addSizeArray) {
                        SkuCheckModel addSkuCheckModel = new SkuCheckModel();
                        addSkuCheckModel.skuId = "";
                        addSkuCheckModel.color = colorSkusModel.color;
                        addSkuCheckModel.iId = colorSkusModel.iId;
                        addSkuCheckModel.size = size;
                        addSkuCheckModel.propertiesValue = addSkuCheckModel.color + ";" + addSkuCheckModel.size;
                        colorSkusModel.skus.add(addSkuCheckModel);

                    }
                    // Re-sorting by the goods-level size order only happens when something was
                    // added, so colours that already had every size keep their order.
                    Collections.sort(colorSkusModel.skus, new Comparator<SkuCheckModel>() {
                        @Override
                        public int compare(SkuCheckModel o1, SkuCheckModel o2) {
                            return goodsSizeArray.indexOf(o1.size) - goodsSizeArray.indexOf(o2.size);
                        }
                    });

                }
            }
        }

    }

    /**
     * 同一商品sku尺码的统一排列
     */
    private ArrayList<String> getGoodsSizeArray(GoodsModel goodsModel) {
        // Sizes are collected colour by colour in first-seen order without duplicates; this order
        // drives the sort in filterSkus.
        ArrayList<String> goodsSizeArray = new ArrayList<>();
        for (ColorSkusModel colorSkusModel : goodsModel.colorSkus) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (!goodsSizeArray.contains(skuCheckModel.size)) {
                    goodsSizeArray.add(skuCheckModel.size);
                }
            }
        }
        return goodsSizeArray;
    }

    /**
     * 某一颜色下sku尺码的排列
     */
    private ArrayList<String> getColorSizeArray(ColorSkusModel colorSkusModel) {
        // Same distinct, first-seen collection for one colour; filterSkus subtracts it from the
        // goods sizes to find the ones missing.
        ArrayList<String> goodsSizeArray = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
            if (!goodsSizeArray.contains(skuCheckModel.size)) {
                goodsSizeArray.add(skuCheckModel.size);
            }
        }
        return goodsSizeArray;
    }


}
