/*
 * Names the sort column and direction of a report query, defaulting to sale_amount in descending
 * order. It can be sent either through Java serialization or as an Android Parcel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Neither form keeps name: it is transient, so Java serialization leaves it out, and the parcel
 * writes only field and sort.
 */
public class SortByModel implements Parcelable, Serializable {
    /**
     * 排序字段
     */
    public String field = "sale_amount";
    public static String ASC = "Asc";
    public static String DESC = "Desc";
    /**
     * Desc
     * Asc
     */
    public String sort = DESC;
    public transient String name = "";
    /**
     * Every constructor runs the field initializers first, so any value not passed in keeps its
     * default; for example new SortByModel("x") sorts by x in descending order.
     */
    public SortByModel(){}
    public SortByModel(String field, String sort, String name) {
        this.field = field;
        this.sort = sort;
        this.name = name;
    }

    public SortByModel(String field) {
        this.field = field;
    }

    public SortByModel(String field, String sort) {
        this.field = field;
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // field is written before sort, and both the Parcel constructor and readFromParcel read
        // them back in that order; changing the order on one side alone swaps the two values.
        dest.writeString(this.field);
        dest.writeString(this.sort);
    }

    public void readFromParcel(Parcel source) {
        this.field = source.readString();
        this.sort = source.readString();
    }

    /**
     * Field initializers still run here, so name comes back as an empty string, whereas Java
     * deserialization leaves the transient name null.
     */
    protected SortByModel(Parcel in) {
        this.field = in.readString();
        this.sort = in.readString();
    }

    public static final Parcelable.Creator<SortByModel> CREATOR = new Parcelable.Creator<SortByModel>() {
        @Override
        public SortByModel createFromParcel(Parcel source) {
            return new SortByModel(source);
        }

        @Override
        public SortByModel[] newArray(int size) {
            return new SortByModel[size];
        }
    };
}
