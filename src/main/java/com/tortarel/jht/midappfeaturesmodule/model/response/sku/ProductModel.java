/*
 * Describes a product style and SKU, used both for network results and as a Room table. Fields
 * marked @Ignore exist only in memory. The picture list is persisted as picsStr, a JSON copy that
 * setPics keeps in step and getPics parses on demand. clone gives deep copies of the list fields,
 * so a copy can be edited without changing the source.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.TypeConverters;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortarel.jht.basemodule.utils.gson.GsonFactory;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

@Entity(primaryKeys = {"skuId", "iId"})
public class ProductModel implements Serializable, Cloneable {

    //配货分销使用
    public String skuCode;//编码
    public String propertiesValue;
    //拣货使用
    @Ignore public int onSale;//是否在售

    public String name = "";
    public String cName;//分类名称
    @NonNull public String skuId = "";
    @Ignore public String n;//商品名称
    public String qty;//sku.qty =  warehouseList qtySum
    @Ignore public String minPrice;//sku min 吊牌价
    @Ignore public String maxPrice;//sku max吊牌价
    @Ignore public String remark;//商品备注
    @NonNull public String iId = "";//商品编码
    public String pic;  //主图
    public String category = "";  //商品分类
    public String supplierId; //供应商编码
    public String supplierName;  //供应商名称
    @Ignore public String lastStockDate;//最近一次入库时间
    public String skuType = "normal";  //商品类型(textile 服装 normal 普通商品 combination套件)   appro(包装)
    @Ignore public String brand = "";  //品牌
    public String costPrice;  //采购价
    public String price;
    public String cId;
    @Ignore public String stockAvailableQty;//周转天数（截止目前在仓数量/近30天出库均销量）
    @Ignore public String labels;  //商品标签
    @Ignore public String purchaseQty; //备件（采购在途、未审核）
    @Ignore public String publicQty;//可用数（实际数量 占用数量 你在销售数量 悬赖数量 待处理异常数量）
    @Ignore public ArrayList<String> itemLabels; //商品标签
    @Ignore public String companyOrderAble;//公司总可售库存
    @Ignore public String companyWHQty;  //批发系统数量
    @Ignore public String stockActualQty;//库存量（即全部在库数量）
    public long ts;

    public String autoid;//款式ID

    @Ignore public String lastOrderPrice;//最近一次采购单价（原价）
    // Room stores this Object field through DateConverter. On write, its text in the yyyy/MM/dd
    // HH:mm:ss pattern is turned into a long. On read, the long is formatted back into that
    // pattern.
    @TypeConverters(DateConverter.class)
    public Object created;//款式添加时间

    @Ignore public ArrayList<SkuModel> skus;
    //多个数量 存在缓存
    @Ignore public ArrayList<SkuCheckModel> skuCheckModels;

    @Ignore public ArrayList<ColorSkusModel> colorSkusModels;
    @Ignore public ArrayList<String> colorList;//颜色 列表 list
    @Ignore public ArrayList<String> sizeList;//尺码 列表 list


    @Ignore public boolean isSelected;
    @Ignore public ArrayList<OtherPriceConfigModel> otherPrice;

    // Same as getPics(true), so a product without a picture list falls back to its main pic.
    public ArrayList<String> getPics() {
        return getPics(true);
    }

    //是否必须需要modelPic 对于没有图片但是显示model的图片 而言采购单选品页 默认显示 库存查询 则不显示
    public ArrayList<String> getPics(boolean isNeedModelPic) {
        // Returns the cached list when it has entries. An empty cached list falls through and is
        // rebuilt from picsStr.
        if (pics != null && !pics.isEmpty()) {
            return pics;
        }
        if (picsStr != null && !picsStr.isEmpty()) {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            // Caches the parsed JSON array, so later calls skip parsing. For example, a picsStr of
            // ["a","b"] gives a two-element list.
            pics = GsonFactory.getSingletonGson().fromJson(picsStr, type);
        } else {
            //有些款式没有图片但是有model图片
            if (isNeedModelPic && !TextUtils.isEmpty(pic)) {
                // This fallback list is built fresh on each call and never stored in pics, so it
                // never reaches picsStr.
                ArrayList<String> pics = new ArrayList<>();
                pics.add(pic);
                return pics;
            }
        }
        // Can be null or empty when picsStr is empty and no fallback applies.
        return pics;
    }

    /**
     * 设置图片地址
     *
     * @param pics 图片地址
     */
    public void setPics(ArrayList<String> pics) {
        // Keeps the given list itself, not a copy, then rewrites picsStr to match. A null or empty
        // list stores an empty string.
        this.pics = pics;
        if (pics == null || pics.isEmpty()) {
            picsStr = "";
        } else {
            picsStr = GsonFactory.getSingletonGson().toJson(pics);
        }
    }

    // In-memory cache only. Changing it directly, without setPics, leaves picsStr stale.
    @Ignore private ArrayList<String> pics;
    public String picsStr;//图片地址json

    @Override
    public ProductModel clone() {
        ProductModel productModel = null;
        try {
            // super.clone shares every reference, so each non-null list below is replaced by a new
            // one. String lists get new lists holding the same strings.
            productModel = (ProductModel) super.clone();
            //对引用进行copy
            if (pics != null) {
                productModel.pics = new ArrayList<>(pics);
            }
            if (colorList != null) {
                productModel.colorList = new ArrayList<>(colorList);
            }
            if (sizeList != null) {
                productModel.sizeList = new ArrayList<>(sizeList);
            }
            if (itemLabels != null) {
                productModel.itemLabels = new ArrayList<>(itemLabels);
            }
            // Model lists go one level deeper and clone each element, so edits to a copy's SKUs or
            // colour groups leave the source alone.
            if (skus != null) {
                ArrayList<SkuModel> tmpSkuModels = new ArrayList<>();
                for (SkuModel bean : skus) {
                    tmpSkuModels.add(bean.clone());
                }
                productModel.skus = tmpSkuModels;
            }
            if (skuCheckModels != null) {
                ArrayList<SkuCheckModel> tmpSkuCheckModels = new ArrayList<>();
                for (SkuCheckModel bean : skuCheckModels) {
                    tmpSkuCheckModels.add(bean.clone());
                }
                productModel.skuCheckModels = tmpSkuCheckModels;
            }
            if (colorSkusModels != null) {
                ArrayList<ColorSkusModel> tmpColorSkusModels = new ArrayList<>();
                for (ColorSkusModel bean : colorSkusModels) {
                    tmpColorSkusModels.add(bean.clone());
                }
                productModel.colorSkusModels = tmpColorSkusModels;
            }
            if (otherPrice != null) {
                ArrayList<OtherPriceConfigModel> otherPriceConfigModels = new ArrayList<>();
                for (OtherPriceConfigModel otherPriceConfigModel : otherPrice) {
                    // Builds a new entry through copy, passing every one of the source's own
                    // values: key, name, alias, show flag, price and price range.
                    OtherPriceConfigModel copyBean = otherPriceConfigModel.copy(otherPriceConfigModel.getKey(), otherPriceConfigModel.getName(), otherPriceConfigModel.getAlias(), otherPriceConfigModel.isShow(), otherPriceConfigModel.getPrice(), otherPriceConfigModel.getPriceRange());
                    otherPriceConfigModels.add(copyBean);
                }
                productModel.otherPrice = otherPriceConfigModels;
            }
        } catch (CloneNotSupportedException e) {
            // Cannot occur, because the class implements Cloneable.
            throw new AssertionError();
        }
        return productModel;
    }

}
