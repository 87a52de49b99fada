/*
 * Holds a document header and its product list, and is moved between Android components as a
 * Parcelable. writeToParcel, the Parcel constructor and readFromParcel each handle the same
 * seventeen fields in the same order. A Parcel is read by position, so adding or reordering a
 * field means changing all three together. Products are written as a typed list and rebuilt
 * through PdGoodsModel.CREATOR.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PandianOrderDetailModel implements Parcelable {

    /**
     * The Parcelable framework looks up this static field to rebuild instances. createFromParcel
     * hands off to the protected constructor, and newArray allocates a typed array of the
     * requested size.
     */
    public static final Creator<PandianOrderDetailModel> CREATOR =
            new Creator<PandianOrderDetailModel>() {
                public PandianOrderDetailModel createFromParcel(Parcel source) {
                    return new PandianOrderDetailModel(source);
                }

                public PandianOrderDetailModel[] newArray(int size) {
                    return new PandianOrderDetailModel[size];
                }
            };

    public String type;
    public String status;
    public String statusName;
    public String ioId;
    public String ioDate;
    public String wmsCoId;
    public String creatorName;
    public String wmsCoName;
    public String creator;
    public String remark;
    public String created;
    public String totalStockQty;
    public String  iIdCount;
    public String  skuCount;
    public  ArrayList<PdGoodsModel> products;
    public  String stockType;
    /**
     * Defaults to "", but reading from a Parcel overwrites it with whatever was written, which may
     * be null.
     */
    public  String action = "";


    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift every
     * later value into the wrong field.
     */
    protected PandianOrderDetailModel(Parcel in) {
        this.type = in.readString();
        this.status = in.readString();
        this.statusName = in.readString();
        this.ioId = in.readString();
        this.ioDate = in.readString();
        this.wmsCoId = in.readString();
        this.creatorName = in.readString();
        this.wmsCoName = in.readString();
        this.creator = in.readString();
        this.remark = in.readString();
        this.created = in.readString();
        this.totalStockQty = in.readString();
        this.iIdCount = in.readString();
        this.skuCount = in.readString();
        // createTypedArrayList gives null when a null list was written, so products can be null
        // after unparceling.
        this.products = in.createTypedArrayList(PdGoodsModel.CREATOR);
        this.stockType = in.readString();
        this.action = in.readString();
    }
    public PandianOrderDetailModel(){

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeString(this.statusName);
        dest.writeString(this.ioId);
        dest.writeString(this.ioDate);
        dest.writeString(this.wmsCoId);
        dest.writeString(this.creatorName);
        dest.writeString(this.wmsCoName);
        dest.writeString(this.creator);
        dest.writeString(this.remark);
        dest.writeString(this.created);
        dest.writeString(this.totalStockQty);
        dest.writeString(this.iIdCount);
        dest.writeString(this.skuCount);
        // Each product is written through its own writeToParcel, so PdGoodsModel must keep its
        // read and write order matched as well.
        dest.writeTypedList(this.products);
        dest.writeString(this.stockType);
        dest.writeString(this.action);
    }

    /**
     * Repeats the constructor's read sequence to refill an existing instance. It must stay in step
     * with both writeToParcel and the constructor.
     */
    public void readFromParcel(Parcel source) {
        this.type = source.readString();
        this.status = source.readString();
        this.statusName = source.readString();
        this.ioId = source.readString();
        this.ioDate = source.readString();
        this.wmsCoId = source.readString();
        this.creatorName = source.readString();
        this.wmsCoName = source.readString();
        this.creator = source.readString();
        this.remark = source.readString();
        this.created = source.readString();
        this.totalStockQty = source.readString();
        this.iIdCount = source.readString();
        this.skuCount = source.readString();
        this.products = source.createTypedArrayList(PdGoodsModel.CREATOR);
        this.stockType = source.readString();
        this.action = source.readString();
    }
}
