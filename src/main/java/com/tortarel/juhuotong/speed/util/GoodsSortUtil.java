/*
 * Groups flat SKU lists into one row per color for the goods grid, and moves checked quantities
 * from those rows into the billing cart. The getColorSkusModels overloads deep-copy each SKU
 * through a fastjson round trip and bucket the copies by color in colorArray order. Once any color
 * is missing a size, insertNullSku pads rows with placeholder SKUs.
 * addSelectedGoodsToDataShoppingCart reads those rows and uses getGoodsSkuType and
 * getFilterColorSkusModel to split mixed positive/negative rows into sale and return copies. It
 * hands copies to the shared BillingDataManager singleton, whose orderType also selects the
 * stocktaking branches.
 */
package com.tortarel.juhuotong.speed.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.model.GoodsSkuType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsSortUtil {

    /**
     * Builds one ColorSkusModel per entry of productModel.colorList, merging duplicate SKUs and
     * padding missing sizes. It can clear productModel.sizeList in place, and it passes each SKU
     * to BillingDataManager.setSkuColorAndSize before any color is compared.
     */
    public static ArrayList<ColorSkusModel> getColorSkusModels(ProductModel productModel) {
        //预处理都是隐藏大小
        if (productModel.sizeList != null && productModel.sizeList.size() == 1 && StringUtil.isEmpty(productModel.sizeList.get(0))) {
            // Clearing the list makes containsAll below always true, so nothing is padded. The
            // size comparator then sees indexOf -1 for every SKU and returns 0, so the sort leaves
            // the order unchanged.
            productModel.sizeList.clear();
        }
        ArrayList<String> colorArray = productModel.colorList;
        ArrayList<String> sizeArray = productModel.sizeList;
        ArrayList<SkuModel> skuList = productModel.skus;
        for (SkuModel skuModel : skuList) {
            BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
        }

        ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();

        // 一旦某个颜色不满足条件，后续颜色都会补齐空sku
        boolean insetNuLL = true;
        for (int i = 0; i < colorArray.size(); i++) {
            int j = 0;
            String color = colorArray.get(i);
            ArrayList<SkuCheckModel> tempSkus = new ArrayList<>();
            String pic = "";
            for (; j < skuList.size(); j++) {
                // The copy is made once per color for every SKU, so edits to tempSkus never reach
                // productModel.skus; copies whose color does not match are dropped.
                SkuCheckModel skuModel = JSON.parseObject(JSON.toJSONString(skuList.get(j)), SkuCheckModel.class);
                if (color.equals(skuModel.color)) {

                    // SKUs with the same skuId and billType are folded into the first one: qty
                    // strings are summed as ints, so "3" and "2" give "5", and checkedQty is
                    // added.
                    SkuCheckModel sameSku = getSameSku(tempSkus,skuModel);
                    if(sameSku!=null){
                        //合并相同sku的数量
                        sameSku.qty = ""+ (StringUtil.toInt(sameSku.qty) + StringUtil.toInt(skuModel.qty));
                        sameSku.checkedQty = sameSku.checkedQty + skuModel.checkedQty;
                    }else{
                        tempSkus.add(skuModel);
                    }

                    // pic keeps the first non-empty picture among this color's SKUs; if none has
                    // one, the product's own pic is used below.
                    if (StringUtil.isEmpty(pic)) {
                        pic = skuModel.pic;
                    }
                }
            }

            // Checks that this color has every size; once one lacks a size, padding stays on for
            // this and every later color.
            ArrayList<String> colorSizes = new ArrayList<>();
            for (SkuCheckModel sku : tempSkus) colorSizes.add(sku.size);
            if (!colorSizes.containsAll(sizeArray)) {
                insetNuLL = false;
            }

            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = StringUtil.isEmpty(pic) ? productModel.pic : pic;
            colorSkusModel.skus = tempSkus;
            colorSkusModels.add(colorSkusModel);

            // insertNullSku walks every row added so far, not just this one. With colors A (S,M)
            // and B (S), nothing is padded at A; at B the flag drops, and B gets an M copy.
            if (!insetNuLL) {
                insertNullSku(sizeArray, colorSkusModels, i);
            }

            // Sorts by position in sizeArray; a size not in sizeArray gets index -1 and sorts
            // before all listed sizes.
            Collections.sort(colorSkusModel.skus, new Comparator<SkuCheckModel>() {
                @Override
                public int compare(SkuCheckModel o1, SkuCheckModel o2) {
                    return sizeArray.indexOf(o1.size) - sizeArray.indexOf(o2.size);
                }
            });
        }
        return colorSkusModels;
    }

    /**
     * Returns the first collected SKU with the same non-null skuId (compared ignoring case) and
     * the same billType, or null; a null skuId never matches.
     */
    private static SkuCheckModel getSameSku(ArrayList<SkuCheckModel> tempSkus, SkuCheckModel skuModel) {
        for (SkuCheckModel skuCheckModel : tempSkus) {
            if (skuCheckModel.skuId != null && skuModel.skuId != null && skuCheckModel.skuId.equalsIgnoreCase(skuModel.skuId) && skuCheckModel.billType == skuModel.billType ){
                return skuCheckModel;
            }
        }
        return null;
    }

    /**
     * Takes color and size order from skuInfos by first appearance, so sizes M, S, M, L give [M,
     * S, L], then delegates to the overload below.
     */
    public static ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skuInfos, boolean insertNuLL) {
        ArrayList<String> colorArray = new ArrayList<>();
        ArrayList<String> sizeArray = new ArrayList<>();

        for (SkuCheckModel skuModel : skuInfos) {
            BillingDataManager.getInstance().setSkuColorAndSize(skuModel);

            if (!colorArray.contains(skuModel.color)) {
                colorArray.add(skuModel.color);
            }

            if (!sizeArray.contains(skuModel.size)) {
                sizeArray.add(skuModel.size);
            }
        }

        return getColorSkusModels(skuInfos, colorArray, sizeArray, insertNuLL);
    }

    /**
     * Buckets SKUs like the product overload, but does not merge duplicates and has no product pic
     * fallback. A sizeArray passed in may be cleared in place, and SKUs are re-sorted by size only
     * inside insertNullSku.
     */
    public static ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skuInfos, ArrayList<String> colorArray, ArrayList<String> sizeArray, boolean insertNuLL) {
        //预处理都是隐藏大小
        if (sizeArray != null && sizeArray.size() == 1 && StringUtil.isEmpty(sizeArray.get(0))) {
            sizeArray.clear();
        }
        for (SkuModel skuModel : skuInfos) {
            BillingDataManager.getInstance().setSkuColorAndSize(skuModel);
        }

        ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();

        // 一旦某个颜色不满足条件，后续颜色都会补齐空sku
        boolean insSize = true;
        for (int i = 0; i < colorArray.size(); i++) {
            int j = 0;
            String color = colorArray.get(i);
            ArrayList<SkuCheckModel> tempSkus = new ArrayList<>();
            String pic = "";

            for (; j < skuInfos.size(); j++) {
                SkuCheckModel skuModel = JSON.parseObject(JSON.toJSONString(skuInfos.get(j)), SkuCheckModel.class);
                // sort is set to the color index i on every copy before the color test, or 0 when
                // there are no sizes.
                skuModel.sort = sizeArray == null || sizeArray.isEmpty()?0:i;
                if (color.equals(skuModel.color)) {
                    tempSkus.add(skuModel);
                    if (StringUtil.isEmpty(pic)) {
                        pic = skuModel.pic;
                    }
                }
            }

            ArrayList<String> colorSizes = new ArrayList<>();
            for (SkuCheckModel sku : tempSkus) colorSizes.add(sku.size);
            if (!colorSizes.containsAll(sizeArray)) {
                insSize = false;
            }

            ColorSkusModel colorSkusModel = new ColorSkusModel();
            colorSkusModel.color = color;
            colorSkusModel.pic = pic;
            colorSkusModel.skus = tempSkus;
            colorSkusModels.add(colorSkusModel);

            // Padding needs both the sticky insSize flag to be false and the caller's insertNuLL
            // to be true.
            if (!insSize && insertNuLL) {
                insertNullSku(sizeArray, colorSkusModels, i);
            }
        }

        return colorSkusModels;
    }

    /**
     * For each color, adds a copy of its first SKU for every size it lacks, with an empty skuId
     * and no checked quantity (checkedQty 0, checkedStocktakingQty empty), then re-sorts by size.
     */
    public static void insertNullSku(final ArrayList<String> sizeArray, ArrayList<ColorSkusModel> colorSkusModels,int sort) {
        for (ColorSkusModel colorSkusModel : colorSkusModels) {
            // 添加缺失尺码的sku信息
            ArrayList<String> needNullSize = new ArrayList<>();//还需要补齐的尺码
            // needNullSize starts as every size and loses each size this color already has.
            needNullSize.addAll(sizeArray);
            String sku = "";//记录一个用来做模版
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (needNullSize.contains(skuCheckModel.size)) {
                    needNullSize.remove(skuCheckModel.size);
                }
                if (StringUtil.isEmpty(sku)) {
                    // The template is the first SKU of the row, so padded copies inherit all of
                    // its fields except those overwritten below.
                    sku = JSON.toJSONString(skuCheckModel);
                }
            }

            // A row with no SKUs has no template and stays unpadded.
            if (needNullSize.size() > 0 && colorSkusModel.skus.size() > 0) {
                for (String size : needNullSize) {
                    SkuCheckModel nullSku = JSON.parseObject(sku, SkuCheckModel.class);
                    nullSku.color = colorSkusModel.color;
                    nullSku.size = size;
                    nullSku.skuId = "";//只能为空
                    // Rebuilt as color;size, for example Red;XL.
                    nullSku.propertiesValue = nullSku.color + ";" + nullSku.size;
                    nullSku.checkedQty = 0;
                    nullSku.checkedStocktakingQty = "";
                    // This is the index the caller passed, the color index at which padding ran,
                    // so earlier rows padded later get a later index.
                    nullSku.sort = sort;
                    colorSkusModel.skus.add(nullSku);
                }

                Collections.sort(colorSkusModel.skus, new Comparator<SkuCheckModel>() {
                    @Override
                    public int compare(SkuCheckModel o1, SkuCheckModel o2) {
                        return sizeArray.indexOf(o1.size) - sizeArray.indexOf(o2.size);
                    }
                });
            }
        }
    }

    public static void setColorAndSizeList(ArrayList<SkuModel> skuList, ProductModel productModel) {
    }

    /**
     * A row counts as selected when one of its SKUs has a non-zero checkQtyStr, or a non-empty one
     * in stocktaking. The first such SKU triggers the copy logic, and break moves on to the next
     * color. Selected rows go to the cart as copies, then checkedQty is zeroed on the listed rows.
     */
    public static void addSelectedGoodsToDataShoppingCart(ArrayList<ColorSkusModel> colorSkusModels) {
        OrderType orderType = BillingDataManager.getInstance().orderType;
        ArrayList<ColorSkusModel> selectedSkus = new ArrayList<>();
        for (ColorSkusModel goodGroupModel : colorSkusModels) {

            goodGroupModel.setCheckColorQtyStr("");

            for (SkuCheckModel skuCheckModel : goodGroupModel.skus) {
                if (((OrderType.STOCKTAKING != orderType && NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") != 0) || (OrderType.STOCKTAKING == orderType && (!TextUtils.isEmpty(skuCheckModel.getCheckQtyStr()))))) {
                    GoodsSkuType goodsSkuType = getGoodsSkuType(goodGroupModel);
                    // A mixed row becomes two copies, one for SALE and one for RETURN. The
                    // original row's SKUs are then deselected and their check quantity cleared, so
                    // only the copies carry the quantities.
                    if (goodsSkuType == GoodsSkuType.SALE_AND_RETURN) {
                        selectedSkus.add(getFilterColorSkusModel(goodGroupModel, BillType.SALE));
                        selectedSkus.add(getFilterColorSkusModel(goodGroupModel, BillType.RETURN));
                        for (SkuCheckModel goodsSkuModel : goodGroupModel.skus) {
                            goodsSkuModel.isSelected = false;
                            goodsSkuModel.setCheckQtyStr("");
                        }
                    } else {
                        // A single-sign row is added as is, after every SKU is stamped SALE or
                        // RETURN; in stocktaking, getGoodsSkuType always gives ALL_SALE.
                        for (SkuCheckModel goodsSkuModel : goodGroupModel.skus) {
                            goodsSkuModel.isSelected = false;
                            goodsSkuModel.billType = goodsSkuType == GoodsSkuType.ALL_SALE ? BillType.SALE : BillType.RETURN;
                        }
                        selectedSkus.add(goodGroupModel);
                    }

                    break;
                }
            }
        }

        if(!selectedSkus.isEmpty()) {
            //添加选中数据的副本
            List<ColorSkusModel> colorSkusModelCopys = JSON.parseArray(JSON.toJSONString(selectedSkus), ColorSkusModel.class);
            BillingDataManager.getInstance().addGoods((ArrayList<ColorSkusModel>) colorSkusModelCopys);
            //重置已选数量
            for (ColorSkusModel goodSkuModel : selectedSkus) {
                for (SkuCheckModel skuCheckModel : goodSkuModel.skus) {
                    skuCheckModel.checkedQty = 0;
                }
            }
        }
    }

    /**
     * 获取商品卡片操作类型
     */
    public static GoodsSkuType getGoodsSkuType(ColorSkusModel goodTreeModel) {
        GoodsSkuType goodsSkuType;
        if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {//盘点的特殊处理
            goodsSkuType = GoodsSkuType.ALL_SALE;
        } else {
            // Any positive quantity clears isAllRetrurn and any negative one clears isAllSale;
            // zeros touch neither. So 2, 0, -1 gives SALE_AND_RETURN, -3, 0 gives ALL_RETURN, and
            // all zeros give ALL_SALE.
            boolean isAllSale = true;//默认全是正的
            boolean isAllRetrurn = true;
            for (int i = 0; i < goodTreeModel.skus.size(); i++) {
                SkuCheckModel model = goodTreeModel.skus.get(i);
                if (StringEKt.parseInt(model.getCheckQtyStr()) > 0) {//有大于0的
                    isAllRetrurn = false;
                }
                if (StringEKt.parseInt(model.getCheckQtyStr()) < 0) {//有小于0的
                    isAllSale = false;
                }
            }

            // The row's billType is set only in the two single-sign cases; a mixed row, or any row
            // in stocktaking, keeps its billType.
            if (isAllSale) {
                goodsSkuType = GoodsSkuType.ALL_SALE;
                goodTreeModel.billType = BillType.SALE;
            } else if (isAllRetrurn) {
                goodsSkuType = GoodsSkuType.ALL_RETURN;
                goodTreeModel.billType = BillType.RETURN;
            } else {
                goodsSkuType = GoodsSkuType.SALE_AND_RETURN;
            }
        }
        return goodsSkuType;
    }

    /**
     * Returns a JSON deep copy tagged with billType. SALE blanks negative quantities and RETURN
     * blanks positive ones, so 2, -1 becomes 2, "" for SALE and "", -1 for RETURN. Any other
     * billType gives an unfiltered copy whose SKU billTypes are untouched.
     */
    public static ColorSkusModel getFilterColorSkusModel(ColorSkusModel graduatedSku, BillType billType) {
        ColorSkusModel colorSkusModel = JSON.parseObject(JSON.toJSONString(graduatedSku), ColorSkusModel.class);
        colorSkusModel.billType = billType;
        for (SkuCheckModel sku : colorSkusModel.skus) {
            //销售只保留正数，退货只保留负数
            if (billType == BillType.SALE) {
                sku.billType = BillType.SALE;
                if (StringEKt.parseInt(sku.getCheckQtyStr()) < 0) {
                    sku.setCheckQtyStr("");
                }
            } else if (billType == BillType.RETURN) {
                sku.billType = BillType.RETURN;
                if (StringEKt.parseInt(sku.getCheckQtyStr()) > 0) {
                    sku.setCheckQtyStr("");
                }
            }
        }
        return colorSkusModel;
    }
}
