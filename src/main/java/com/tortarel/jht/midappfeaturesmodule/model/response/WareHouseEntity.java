/*
 * Carries one warehouse record, where wmsCoId and wmsCoName identify it at the outer level and
 * whId and whName add an inner identifier whose id defaults to "1". The display name, matching and
 * "main" checks all read those four fields. clone copies most fields by hand. writeToParcel writes
 * 29 values, and both readFromParcel and the Parcel constructor read them back in the same fixed
 * order, so the entity can pass between Android components.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WareHouseEntity implements Parcelable, Cloneable {
    public String wmsCoId = "";//仓库编号
    public String wmsCoName = "";//仓库名称
    public String remark;
    public String alias;
    public String uname;
    public String level;
    public String mobile;
    public String enabled;
    public String status;
    public String created;
    public String mnemonic;
    public String flag;
    public boolean isBind;
    public boolean packActivated;//是否开通仓库版
    public String jhtVersion;
    public String coId;
    public boolean isDefault;//是否默认仓库
    public String warehousePerson = "";//负责人
    public String warehousePhone = "";//负责人电话
    public String warehouseState = "";
    public String warehouseCity = "";
    public String warehouseDistrict = "";
    public String warehouseAddress = "";//仓库详细信息
    /**
     * Defaults to "1", the same value the matching checks treat as equivalent to an empty whId.
     */
    public String whId = "1";
    public String whName = "";
    public String sort = "";
    public String password;
    public String VerificationCode;
    public boolean isSelect;//是否选中

    /**
     * Uses whName only when both whId and whName are non-empty; otherwise it falls back to
     * wmsCoName, with "" for a null or empty name. For example, whId "1" and whName "" return
     * wmsCoName.
     */
    public String getWareHouseName() {
        if (!TextUtils.isEmpty(whId) && !TextUtils.isEmpty(whName)) {
            return whName;
        } else {
            return TextUtils.isEmpty(wmsCoName) ? "" : wmsCoName;
        }
    }

    /**
     * Compares wmsCoId, then the inner id, where an empty whId on the argument matches anything.
     * this.wmsCoId must be non-null here, or equals throws.
     */
    public boolean isEqualsWarehouse(WareHouseEntity model) {
        if (model == null) {
            return false;
        }
        // When this record has no whName, the argument must point at inner id "1" or none. For
        // example, this.wmsCoId "A" matches the argument ("A", "1") but not ("A", "2").
        if (TextUtils.isEmpty(this.whName)) {
            if (this.wmsCoId.equals(model.wmsCoId) && (TextUtils.isEmpty(model.whId) || "1".equals(model.whId))) {
                return true;
            }
        } else {
            // When this record has a whName, the inner ids must be equal. For example, this whId
            // "3" matches the argument whId "3" or "", but not "1".
            if (this.wmsCoId.equals(model.wmsCoId) && (TextUtils.isEmpty(model.whId) || this.whId.equals(model.whId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not compare wmsCoId at all. A null argument gives false, and otherwise the result
     * depends only on this record's whName and the argument's whId.
     */
    public boolean isWmsCoIdMain(WareHouseEntity model) {
        if (model == null) {
            return false;
        }
        // With no whName on this record, any non-null argument counts as main.
        if (TextUtils.isEmpty(this.whName)) {
            return true;
        } else {
            // With a whName on this record, the argument counts as main only if its whId is empty
            // or "1". For example, an argument whId "2" gives false.
            if (TextUtils.isEmpty(model.whId) || "1".equals(model.whId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WareHouseEntity tank = new WareHouseEntity();
        try {
            tank.wmsCoId = this.wmsCoId;
            tank.isSelect = this.isSelect;
            tank.wmsCoName = this.wmsCoName;
            tank.remark = this.remark;
            tank.alias = this.alias;
            tank.uname = this.uname;
            tank.level = this.level;
            tank.mobile = this.mobile;
            tank.enabled = this.enabled;
            tank.status = this.status;
            tank.created = this.created;
            tank.mnemonic = this.mnemonic;
            tank.flag = this.flag;
            tank.isBind = this.isBind;
            tank.packActivated = this.packActivated;
            tank.jhtVersion = this.jhtVersion;
            tank.coId = this.coId;
            tank.isDefault = this.isDefault;
            tank.warehousePerson = this.warehousePerson;
            tank.warehousePhone = this.warehousePhone;
            tank.warehouseState = this.warehouseState;
            tank.warehouseCity = this.warehouseCity;
            tank.warehouseDistrict = this.warehouseDistrict;
            tank.warehouseAddress = this.warehouseAddress;
            tank.whId = this.whId;
            tank.whName = this.whName;
            tank.sort = this.sort;
        } catch (Throwable e) {

        }
        return tank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wmsCoId);
        dest.writeString(this.wmsCoName);
        dest.writeByte(this.isBind ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.packActivated ? (byte) 1 : (byte) 0);
        dest.writeString(this.jhtVersion);
        dest.writeString(this.coId);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.remark);
        dest.writeString(this.alias);
        dest.writeString(this.uname);
        dest.writeString(this.level);
        dest.writeString(this.mobile);
        dest.writeString(this.enabled);
        dest.writeString(this.status);
        dest.writeString(this.created);
        dest.writeString(this.mnemonic);
        dest.writeString(this.flag);
        dest.writeString(this.password);
        dest.writeString(this.VerificationCode);
        dest.writeString(this.warehousePerson);
        dest.writeString(this.warehousePhone);
        dest.writeString(this.warehouseState);
        dest.writeString(this.warehouseCity);
        dest.writeString(this.warehouseDistrict);
        dest.writeString(this.warehouseAddress);
        dest.writeString(this.whId);
        dest.writeString(this.whName);
        dest.writeString(this.sort);
    }

    /**
     * Mirrors the Parcel constructor in the same order but fills an existing instance. A string
     * that was written as null comes back null, replacing any "" default.
     */
    public void readFromParcel(Parcel source) {
        this.wmsCoId = source.readString();
        this.wmsCoName = source.readString();
        this.isBind = source.readByte() != 0;
        this.isDefault = source.readByte() != 0;
        this.packActivated = source.readByte() != 0;
        this.jhtVersion = source.readString();
        this.coId = source.readString();
        this.isSelect = source.readByte() != 0;
        this.remark = source.readString();
        this.alias = source.readString();
        this.uname = source.readString();
        this.level = source.readString();
        this.mobile = source.readString();
        this.enabled = source.readString();
        this.status = source.readString();
        this.created = source.readString();
        this.mnemonic = source.readString();
        this.flag = source.readString();
        this.password = source.readString();
        this.VerificationCode = source.readString();
        this.warehousePerson = source.readString();
        this.warehousePhone = source.readString();
        this.warehouseState = source.readString();
        this.warehouseCity = source.readString();
        this.warehouseDistrict = source.readString();
        this.warehouseAddress = source.readString();
        this.whId = source.readString();
        this.whName = source.readString();
        this.sort = source.readString();
    }

    /**
     * Leaves every field at its declared default, so whId is "1" and most identifying strings are
     * "".
     */
    public WareHouseEntity() {
    }

    /**
     * Used by CREATOR. It reads the values in exactly the order writeToParcel wrote them, and any
     * nonzero byte becomes true.
     */
    protected WareHouseEntity(Parcel in) {
        this.wmsCoId = in.readString();
        this.wmsCoName = in.readString();
        this.isBind = in.readByte() != 0;
        this.isDefault = in.readByte() != 0;
        this.packActivated = in.readByte() != 0;
        this.jhtVersion = in.readString();
        this.coId = in.readString();
        this.isSelect = in.readByte() != 0;
        this.remark = in.readString();
        this.alias = in.readString();
        this.uname = in.readString();
        this.level = in.readString();
        this.mobile = in.readString();
        this.enabled = in.readString();
        this.status = in.readString();
        this.created = in.readString();
        this.mnemonic = in.readString();
        this.flag = in.readString();
        this.password = in.readString();
        this.VerificationCode = in.readString();
        this.warehousePerson = in.readString();
        this.warehousePhone = in.readString();
        this.warehouseState = in.readString();
        this.warehouseCity = in.readString();
        this.warehouseDistrict = in.readString();
        this.warehouseAddress = in.readString();
        this.whId = in.readString();
        this.whName = in.readString();
        this.sort = in.readString();
    }

    /**
     * Lets Android rebuild entities and typed arrays from a Parcel; the Parcelable contract
     * requires this static field to be named CREATOR.
     */
    public static final Creator<WareHouseEntity> CREATOR = new Creator<WareHouseEntity>() {
        @Override
        public WareHouseEntity createFromParcel(Parcel source) {
            return new WareHouseEntity(source);
        }

        @Override
        public WareHouseEntity[] newArray(int size) {
            return new WareHouseEntity[size];
        }
    };

    /**
     * Sets only the outer id and name. All other fields keep their defaults, including whId "1".
     */
    public WareHouseEntity(String wmsid, String wmsname) {
        this.wmsCoId = wmsid;
        this.wmsCoName = wmsname;
    }
}
