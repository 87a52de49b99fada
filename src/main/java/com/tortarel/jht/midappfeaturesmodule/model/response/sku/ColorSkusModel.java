/*
 * Groups the SKUs of one style colour and tracks a checked count. The getter and setter check the
 * shared BillingDataManager order type on every call. Stocktaking keeps the count as raw text, and
 * every other type keeps it as an int. clone copies each SKU, so changes to a copy leave the
 * source untouched.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;

import java.io.Serializable;
import java.util.ArrayList;

public class ColorSkusModel implements Serializable, Cloneable {
    public String color = "";
    public String iId = "";
    public String name = "";
    public String pic = "";
    public String goodsPic = ""; //档口商拿快递面单生成的另一个图片

    public int checkedQty;    //勾选数量
    public int colorCheckedQty = 0;//勾选的颜色数量
    public String colorCheckedStocktakingQty = "";//勾选的颜色数量(盘点单)
    public ArrayList<SkuCheckModel> skus;
    public BillType billType=BillType.SALE;

    /**
     * 获取被勾选的颜色的数量str
     */
    public String getCheckColorQtyStr() {
        // The branch follows the order type at the moment of the call. A value set under one type
        // is not seen after the type switches to or from stocktaking.
        if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
            return colorCheckedStocktakingQty;
        } else {
            return colorCheckedQty + "";
        }
    }

    /**
     * 设置被勾选的颜色的数量
     */
    public void setCheckColorQtyStr(String checkColorQtyStr) {
        if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
            colorCheckedStocktakingQty = checkColorQtyStr;
        } else {
            // Other order types store the int that StringEKt.parseInt returns for the text.
            colorCheckedQty = StringEKt.parseInt(checkColorQtyStr);
        }
    }

    //重写clone()方法
    @Override
    public ColorSkusModel clone() {
        ColorSkusModel colorSkusModel = null;
        try {
            // super.clone only copies references, so skus must be replaced by a new list.
            colorSkusModel = (ColorSkusModel) super.clone();
            // 对引用进行copy
            if (skus != null) {
                // Each SkuCheckModel is cloned into the new list. A null skus list stays null in
                // the copy.
                ArrayList<SkuCheckModel> tmpSkuCheckModels = new ArrayList<>();
                for (SkuCheckModel bean : skus) {
                    tmpSkuCheckModels.add(bean.clone());
                }
                colorSkusModel.skus = tmpSkuCheckModels;
            }
        } catch (
                CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError();
        }
        return colorSkusModel;
    }

}
