/*
 * Holds one SKU line with before and after stock quantities, all kept as strings, and travels
 * between components as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel
 * each handle the same fifteen fields in one fixed order, which must match across all three.
 * changeSkuCheckModel copies this line into a new SkuCheckModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

public class PdSkuModel implements Parcelable {

    public String ioiId;
    public String propertiesValue;
    public String pic;
    public String iId;
    public String skuId;
    public String qty;
    public String name;
    public String qtyType;
    public String remark;
    public String perCarton;
    public String bin;
    public String afterStockQty;
    public String beforStockQty;
    public String color;
    public String size;

    /**
     * Copies identity, display, bin, quantity and remark fields into a new SkuCheckModel. The
     * stock quantity is set to an empty string, while afterStockQty seeds both the check quantity
     * and initQty. For example, afterStockQty "12" gives a model whose check quantity and initial
     * quantity are both "12". qtyType, perCarton and beforStockQty are not carried over.
     */
    public SkuCheckModel changeSkuCheckModel() {
        SkuCheckModel skuCheckModel = new SkuCheckModel();

        skuCheckModel.iId = iId;
        skuCheckModel.name = name;
        skuCheckModel.ioiId = ioiId;
        skuCheckModel.skuId = skuId;

        // Goes through the setters rather than assigning fields, unlike the copies around it.
        skuCheckModel.setStockQty("");
        skuCheckModel.setCheckQtyStr(afterStockQty);
        skuCheckModel.initQty = afterStockQty;

        skuCheckModel.bin = bin;
        skuCheckModel.pic = pic;
        skuCheckModel.propertiesValue = propertiesValue;

        skuCheckModel.color = color;
        skuCheckModel.size = size;

        skuCheckModel.qty = qty;
        skuCheckModel.remark = remark;

        return skuCheckModel;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.ioiId);
        dest.writeString(this.propertiesValue);
        dest.writeString(this.pic);
        dest.writeString(this.iId);
        dest.writeString(this.skuId);
        dest.writeString(this.qty);
        dest.writeString(this.name);
        dest.writeString(this.qtyType);
        dest.writeString(this.remark);
        dest.writeString(this.perCarton);
        dest.writeString(this.bin);
        dest.writeString(this.afterStockQty);
        dest.writeString(this.beforStockQty);
        dest.writeString(this.color);
        dest.writeString(this.size);
    }

    /**
     * Refills an existing instance in the same order writeToParcel writes; it must change whenever
     * that method does.
     */
    public void readFromParcel(Parcel source) {
        this.ioiId = source.readString();
        this.propertiesValue = source.readString();
        this.pic = source.readString();
        this.iId = source.readString();
        this.skuId = source.readString();
        this.qty = source.readString();
        this.name = source.readString();
        this.qtyType = source.readString();
        this.remark = source.readString();
        this.perCarton = source.readString();
        this.bin = source.readString();
        this.afterStockQty = source.readString();
        this.beforStockQty = source.readString();
        this.color = source.readString();
        this.size = source.readString();
    }

    public PdSkuModel() {

    }

    /**
     * Static creator the Parcelable framework uses to rebuild instances through the protected
     * constructor and to allocate typed arrays.
     */
    public static final Creator<PdSkuModel> CREATOR = new Creator<PdSkuModel>() {
        public PdSkuModel createFromParcel(Parcel source) {
            return new PdSkuModel(source);
        }

        public PdSkuModel[] newArray(int size) {
            return new PdSkuModel[size];
        }
    };

    /**
     * Reads fields by position, so the order here has to match writeToParcel exactly.
     */
    protected PdSkuModel(Parcel in) {
        this.ioiId = in.readString();
        this.propertiesValue = in.readString();
        this.pic = in.readString();
        this.iId = in.readString();
        this.skuId = in.readString();
        this.qty = in.readString();
        this.name = in.readString();
        this.qtyType = in.readString();
        this.remark = in.readString();
        this.perCarton = in.readString();
        this.bin = in.readString();
        this.afterStockQty = in.readString();
        this.beforStockQty = in.readString();
        this.color = in.readString();
        this.size = in.readString();

    }
}
