/*
 * Holds a version payload made of two strings and five lists of nested records, and moves it
 * between Android components through Parcel. Each nested class follows one Parcelable pattern:
 * writeToParcel emits the fields in a fixed order, and both the protected Parcel constructor and
 * readFromParcel read them back in exactly that order. The outer class writes its lists with
 * writeList, so each element is tagged with its class and rebuilt through that class's CREATOR
 * when read back with the matching class loader. MsgModel in turn carries a typed list of the
 * nested MessageModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.admin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VersionModel implements Parcelable {
    public String vipTitle;
    public String version;
    public ArrayList<AdModel> ad;
    public ArrayList<FeeModel> fee;
    public ArrayList<VipModel> vip;
    public ArrayList<VipModel> vipBlock;
    public ArrayList<MsgModel> message;
    public String buyUserCount;

    /**
     * Image entry with type, name, remark, picture, sort key and link, parceled in declaration
     * order with sort as the only int among the strings.
     */
    public static class AdModel implements Parcelable {
        public String picType;
        public String name;
        public String remark;
        public String pic;
        public int sort;
        public String url;

        /**
         * Returns 0 because nothing written holds a file descriptor; every describeContents in
         * this file returns 0 for the same reason.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This order is the wire format: the Parcel constructor and readFromParcel read the same
         * six values in the same sequence, so adding, removing or reordering a field must change
         * all three together, or each later read picks up the wrong value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.picType);
            dest.writeString(this.name);
            dest.writeString(this.remark);
            dest.writeString(this.pic);
            dest.writeInt(this.sort);
            dest.writeString(this.url);
        }

        /**
         * Refills this existing instance from a parcel positioned at an AdModel's first field; it
         * mirrors the Parcel constructor and must track the same order.
         */
        public void readFromParcel(Parcel source) {
            this.picType = source.readString();
            this.name = source.readString();
            this.remark = source.readString();
            this.pic = source.readString();
            this.sort = source.readInt();
            this.url = source.readString();
        }

        /**
         * Empty constructor for building instances field by field; the protected Parcel
         * constructor is reached only through CREATOR.
         */
        public AdModel() {
        }

        protected AdModel(Parcel in) {
            this.picType = in.readString();
            this.name = in.readString();
            this.remark = in.readString();
            this.pic = in.readString();
            this.sort = in.readInt();
            this.url = in.readString();
        }

        /**
         * CREATOR is the static field Android looks up to rebuild an AdModel from a parcel;
         * createFromParcel delegates to the protected constructor, and newArray only allocates an
         * array of nulls of the requested size.
         */
        public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
            @Override
            public AdModel createFromParcel(Parcel source) {
                return new AdModel(source);
            }

            @Override
            public AdModel[] newArray(int size) {
                return new AdModel[size];
            }
        };
    }

    /**
     * Fee plan record parceled in an order that differs from its declarations: name, period,
     * periodType, freePrice, originalPrice, sort, remark, autoId, periodName, spareDay,
     * buyUserCount.
     */
    public static class FeeModel implements Parcelable {
        public String freePrice;
        public String name;
        public String remark;
        public int sort;
        public int period;
        public String originalPrice;
        public String autoId;
        public String periodType;
        public String periodName;
        public String spareDay;
        public String buyUserCount;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The two ints sit at the second and sixth positions; both readers call readInt exactly
         * there, so changing the type of period or sort means changing the write and both reads
         * together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.period);
            dest.writeString(this.periodType);
            dest.writeString(this.freePrice);
            dest.writeString(this.originalPrice);
            dest.writeInt(this.sort);
            dest.writeString(this.remark);
            dest.writeString(this.autoId);
            dest.writeString(this.periodName);
            dest.writeString(this.spareDay);
            dest.writeString(this.buyUserCount);
        }

        /**
         * Mirror of the Parcel constructor for reusing an existing instance; any change to
         * writeToParcel's order must be repeated here.
         */
        public void readFromParcel(Parcel source) {
            this.name = source.readString();
            this.period = source.readInt();
            this.periodType = source.readString();
            this.freePrice = source.readString();
            this.originalPrice = source.readString();
            this.sort = source.readInt();
            this.remark = source.readString();
            this.autoId = source.readString();
            this.periodName = source.readString();
            this.spareDay = source.readString();
            this.buyUserCount = source.readString();
        }

        public FeeModel() {
        }

        protected FeeModel(Parcel in) {
            this.name = in.readString();
            this.period = in.readInt();
            this.periodType = in.readString();
            this.freePrice = in.readString();
            this.originalPrice = in.readString();
            this.sort = in.readInt();
            this.remark = in.readString();
            this.autoId = in.readString();
            this.periodName = in.readString();
            this.spareDay = in.readString();
            this.buyUserCount = in.readString();
        }

        /**
         * Rebuilds FeeModel through the protected Parcel constructor; newArray only allocates an
         * empty array of the given size.
         */
        public static final Creator<FeeModel> CREATOR = new Creator<FeeModel>() {
            @Override
            public FeeModel createFromParcel(Parcel source) {
                return new FeeModel(source);
            }

            @Override
            public FeeModel[] newArray(int size) {
                return new FeeModel[size];
            }
        };
    }

    /**
     * Same first six fields in the same parcel order as AdModel, followed by a trailing picColor
     * string; both the vip and vipBlock lists of the outer class hold this type.
     */
    public static class VipModel implements Parcelable {
        public String picType;
        public String name;
        public String remark;
        public String pic;
        public int sort;
        public String url;
        public String picColor;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * picColor is written last, after url, and both read paths read it last.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.picType);
            dest.writeString(this.name);
            dest.writeString(this.remark);
            dest.writeString(this.pic);
            dest.writeInt(this.sort);
            dest.writeString(this.url);
            dest.writeString(this.picColor);
        }

        public void readFromParcel(Parcel source) {
            this.picType = source.readString();
            this.name = source.readString();
            this.remark = source.readString();
            this.pic = source.readString();
            this.sort = source.readInt();
            this.url = source.readString();
            this.picColor = source.readString();
        }

        public VipModel() {
        }

        /**
         * Reads the seven values in the order writeToParcel wrote them; a mismatch would shift
         * every following string into the wrong field.
         */
        protected VipModel(Parcel in) {
            this.picType = in.readString();
            this.name = in.readString();
            this.remark = in.readString();
            this.pic = in.readString();
            this.sort = in.readInt();
            this.url = in.readString();
            this.picColor = in.readString();
        }

        public static final Creator<VipModel> CREATOR = new Creator<VipModel>() {
            @Override
            public VipModel createFromParcel(Parcel source) {
                return new VipModel(source);
            }

            @Override
            public VipModel[] newArray(int size) {
                return new VipModel[size];
            }
        };
    }

    /**
     * Titled group of message entries. Here MessageModel resolves to the nested
     * VersionModel.MessageModel, not the same-named class in this package, because a member class
     * shadows a package-level type of the same name; that is why MessageModel.CREATOR is
     * available.
     */
    public static class MsgModel implements Parcelable {
        public String title;
        public ArrayList<MessageModel> data;
        
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeTypedList writes a count and then each element without its class name, so the
         * reader must name the element type through MessageModel.CREATOR; a null list is written
         * as count -1 and comes back as null from createTypedArrayList.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeTypedList(this.data);
        }

        /**
         * Reads title first, then the typed list, matching writeToParcel; the list is rebuilt as a
         * new ArrayList, or null when null was written.
         */
        public void readFromParcel(Parcel source) {
            this.title = source.readString();
            this.data = source.createTypedArrayList(MessageModel.CREATOR);
        }

        public MsgModel() {
        }

        protected MsgModel(Parcel in) {
            this.title = in.readString();
            this.data = in.createTypedArrayList(MessageModel.CREATOR);
        }

        public static final Creator<MsgModel> CREATOR = new Creator<MsgModel>() {
            @Override
            public MsgModel createFromParcel(Parcel source) {
                return new MsgModel(source);
            }

            @Override
            public MsgModel[] newArray(int size) {
                return new MsgModel[size];
            }
        };
    }

    /**
     * Message entry parceled as messageType, remark, sort, message, title, an order that differs
     * from its declarations; sort is the only int.
     */
    public static class MessageModel implements Parcelable {
        public String title;
        public String remark;
        public int sort;
        public String message;
        public String messageType;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The constructor and readFromParcel read these five values in this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.messageType);
            dest.writeString(this.remark);
            dest.writeInt(this.sort);
            dest.writeString(this.message);
            dest.writeString(this.title);
        }

        public void readFromParcel(Parcel source) {
            this.messageType = source.readString();
            this.remark = source.readString();
            this.sort = source.readInt();
            this.message = source.readString();
            this.title = source.readString();
        }

        public MessageModel() {
        }

        protected MessageModel(Parcel in) {
            this.messageType = in.readString();
            this.remark = in.readString();
            this.sort = in.readInt();
            this.message = in.readString();
            this.title = in.readString();
        }

        public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
            @Override
            public MessageModel createFromParcel(Parcel source) {
                return new MessageModel(source);
            }

            @Override
            public MessageModel[] newArray(int size) {
                return new MessageModel[size];
            }
        };

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two strings, then five lists through writeList, which writes each element's class name
     * before its data; the reader therefore needs a class loader that can find these nested
     * classes, hence the class-loader arguments on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vipTitle);
        dest.writeString(this.version);
        dest.writeList(this.ad);
        dest.writeList(this.fee);
        dest.writeList(this.vip);
        dest.writeList(this.vipBlock);
        dest.writeList(this.message);
    }

    /**
     * Allocates a fresh ArrayList before each readList, because readList appends into the list it
     * is given rather than creating one. A list that was null when written carries count -1 and
     * reads back as an empty list, not null.
     */
    public void readFromParcel(Parcel source) {
        this.vipTitle = source.readString();
        this.version = source.readString();
        this.ad = new ArrayList<AdModel>();
        source.readList(this.ad, AdModel.class.getClassLoader());
        this.fee = new ArrayList<FeeModel>();
        source.readList(this.fee, FeeModel.class.getClassLoader());
        this.vip = new ArrayList<VipModel>();
        source.readList(this.vip, VipModel.class.getClassLoader());
        this.vipBlock = new ArrayList<VipModel>();
        source.readList(this.vipBlock, VipModel.class.getClassLoader());
        this.message = new ArrayList<MsgModel>();
        source.readList(this.message, MsgModel.class.getClassLoader());
    }

    public VersionModel() {
    }

    /**
     * Same sequence as readFromParcel: two strings, then the ad, fee, vip, vipBlock and message
     * lists in the order writeToParcel emitted them.
     */
    protected VersionModel(Parcel in) {
        this.vipTitle = in.readString();
        this.version = in.readString();
        this.ad = new ArrayList<AdModel>();
        in.readList(this.ad, AdModel.class.getClassLoader());
        this.fee = new ArrayList<FeeModel>();
        in.readList(this.fee, FeeModel.class.getClassLoader());
        this.vip = new ArrayList<VipModel>();
        in.readList(this.vip, VipModel.class.getClassLoader());
        this.vipBlock = new ArrayList<VipModel>();
        in.readList(this.vipBlock, VipModel.class.getClassLoader());
        this.message = new ArrayList<MsgModel>();
        in.readList(this.message, MsgModel.class.getClassLoader());
    }

    /**
     * Android's entry point for rebuilding a VersionModel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<VersionModel> CREATOR = new Creator<VersionModel>() {
        @Override
        public VersionModel createFromParcel(Parcel source) {
            return new VersionModel(source);
        }

        @Override
        public VersionModel[] newArray(int size) {
            return new VersionModel[size];
        }
    };
}
