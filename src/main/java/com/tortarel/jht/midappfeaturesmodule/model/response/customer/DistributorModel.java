/*
 * Represents one customer record in three roles: a Room entity keyed by cusId, a Parcelable passed
 * between Android components, and a source of display and status helpers. Fields marked @Ignore
 * get no database column but are still written to parcels, so they survive an Intent or Bundle
 * hand-off yet are lost on a database round trip. labels is stored in its column through
 * DistributorListCustomerLabelModelTypeConverter. writeToParcel, readFromParcel and the Parcel
 * constructor share one field sequence that must stay identical across all three, and
 * updateFunData merges fund figures from a second model into this one.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;
import com.tortarel.jht.midappfeaturesmodule.db.typeconverter.DistributorListCustomerLabelModelTypeConverter;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerCooperationStatusEnum;

import java.util.ArrayList;
import java.util.List;

@Entity
public class DistributorModel implements Parcelable {
    @PrimaryKey @NonNull public String cusId;
    @NonNull public String cusName;
    public String alias;
    public String state;
    public String city;
    public String district;
    public String address;
    @NonNull public String mnemonic = "";
    @NonNull public String flag = "";
    public String contact;
    public String mobile;
    public String receiverMobile;
    public String level;
    public String remark;
    public String maxAr;
    public String beginAr;
    public String paidBeginAr;
    /**
     * Amounts are held as strings; ar, calcAr and ap default to "0" rather than null, but
     * updateFunData overwrites them with whatever the other model holds, null included.
     */
    public String ar = "0";
    public String calcAr = "0";
    public String ap = "0";
    public String ioAr;
    public String calcIoAr;
    public String ioAp;
    public String amount;
    public String arStatus;
    public String levelText;
    public String lastTradeDateText;
    public String lastTradeDate;
    @NonNull public String created;
    /**
     * Boxed Boolean, so an unknown value can stay null; it is parceled with writeValue and
     * readValue, which keep the null.
     */
    public Boolean isAnon;
    public String ownerId;
    public String ownerName;
    public String modified;
    public String fundType;
    @NonNull public String enabled = "";
    public String ts = "";
    public String fundTs = "";
    @NonNull public String spell = "";
    public boolean isBind;
    /**
     * isSupplyAndPurchaseCooperation treats any positive value as bound; 0, the int default, and
     * negatives count as unbound.
     */
    public int bindDrpCoid;
    public String bindDrpCoName;
    @Ignore public String categoryId;
    @Ignore public String categoryName;
    @Ignore public String payId;//积分ID
    //客户标签
    @TypeConverters(DistributorListCustomerLabelModelTypeConverter.class)
    public List<CustomerLabelModel> labels;
    /**
     * Codes that getHideTypeStr turns into readable text; parceled with writeList, so a null list
     * comes back empty.
     */
    @Ignore public ArrayList<Integer> hideTypes;
    
    //外部构建数据使用
    @Ignore public boolean isSelected;
    //小程序关联状态
    public String cooperationStatus;
    
    /**
     * The column's SQL default is 0; isAppletsCooperated needs a value above 0.
     */
    @ColumnInfo(defaultValue = "0") public int mpUserNum; //>0 说明有小程序用户
    
    /**
     * Public no-arg constructor; the Parcel constructor is protected and reached only through
     * CREATOR.
     */
    public DistributorModel() {
    }
    
    //默认发货物流公司
    @Ignore public String lcId;
    @Ignore public String logisticsCompany;
    @Ignore public ArrayList<String> attaches;
    /**
     * Makes any string conversion of the object show the display name, the alias when present and
     * otherwise cusName.
     */
    @Override
    public String toString() {
        return showNameStr();
    }
    
    /**
     * Returns Integer.MAX_VALUE when lastTradeDate is null or empty, so a customer with no trade
     * sorts as the furthest back in any numeric comparison. Otherwise the first ten characters go
     * to DateUtil.getDiscrepantDays and its result is returned unchanged; a non-empty value
     * shorter than ten characters makes substring throw. The local variable shadows the field,
     * which is why the field is read through this.
     */
    public int getLastTradeDateSubDay(){
        if (TextUtils.isEmpty(lastTradeDate)){
            return Integer.MAX_VALUE;
        }
        String lastTradeDate = this.lastTradeDate.substring(0, 10);
        return DateUtil.getDiscrepantDays(lastTradeDate);
    }

    /**
     * Example: alias "Shop A" and cusName "ACME" give "Shop A"; with alias null or "" the result
     * is "ACME". cusName is returned as is, even when null.
     */
    public String showNameStr(){
        return !TextUtils.isEmpty(alias) ? alias : cusName;
    }

    /**
     * Example: bindDrpCoid 12 gives true, while 0 gives false.
     */
    public boolean isSupplyAndPurchaseCooperation(){
        return bindDrpCoid > 0;
    }
    
    //是否与小程序关联
    public boolean isAppletsCooperated(){
        // Both conditions must hold: mpUserNum 2 with any status other than CANCELED gives true,
        // and mpUserNum 0 gives false whatever the status.
        return mpUserNum > 0 && CustomerCooperationStatusEnum.CANCELED != cooperationStatusEnum();
    }
    
   /**
    * Parses cooperationStatus through CustomerCooperationStatusEnum.parseEnum on every call; the
    * result is not cached.
    */
   public CustomerCooperationStatusEnum cooperationStatusEnum(){
        return CustomerCooperationStatusEnum.parseEnum(cooperationStatus);
    }

    /**
     * Copies cusId and the fund figures from funModel into this model while the profile fields
     * stay as they are; funModel must be non-null. Values are copied as they are, so a null amount
     * in funModel replaces a stored one.
     */
    public void updateFunData(DistributorModel funModel){
        cusId = funModel.cusId;
        amount = funModel.amount;
        ar = funModel.ar;
        calcAr = funModel.calcAr;
        calcIoAr = funModel.calcIoAr;
        ap = funModel.ap;
        ioAr = funModel.ioAr;
        ioAp = funModel.ioAp;
        maxAr = funModel.maxAr;
        beginAr = funModel.beginAr;
        fundType = funModel.fundType;
        // fundTs changes only when funModel carries a non-empty ts, so an empty ts keeps the
        // previous fundTs; this model's own ts is never touched here.
        if (!TextUtils.isEmpty(funModel.ts)){
            //fundTs为资金账号时间戳
            fundTs = funModel.ts;
        }
    }

    /**
     * Joins one text per code with a full-width comma: 0, 1 and 2 map to fixed texts and any other
     * code becomes "HideType=" plus the number. Example: [0, 5] gives "已禁用，HideType=5"; a null or
     * empty list gives "". A null element would fail when unboxed in the first comparison.
     */
    public String getHideTypeStr(){
        StringBuilder sb = new StringBuilder();
        if(hideTypes != null && !hideTypes.isEmpty()){
            for(Integer ht : hideTypes){
                // A separator goes before every entry except the first, so the result has no
                // leading or trailing comma.
                if(sb.length() != 0){
                    sb.append("，");
                }
                // Each known code appends its text and continues, skipping the fallback below.
                if(ht==0){
                    sb.append("已禁用");
                    continue;
                }else if(ht==1){
                    sb.append("未绑定该客户");
                    continue;
                }else if(ht==2){
                    sb.append("未绑定标签");
                    continue;
                }
                // Reached only for codes other than 0, 1 and 2, so new codes still appear, as
                // their number.
                sb.append("HideType=");
                sb.append(ht);
            }
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field sequence of the parcel format; it does not follow declaration order (enabled, for
     * example, comes right after amount), and readFromParcel and the Parcel constructor must read
     * in exactly this order. Adding a field means appending it at the same place in all three.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cusId);
        dest.writeString(this.cusName);
        dest.writeString(this.alias);
        dest.writeString(this.state);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.address);
        dest.writeString(this.mnemonic);
        dest.writeString(this.flag);
        dest.writeString(this.contact);
        dest.writeString(this.mobile);
        dest.writeString(this.receiverMobile);
        dest.writeString(this.level);
        dest.writeString(this.remark);
        dest.writeString(this.maxAr);
        dest.writeString(this.beginAr);
        dest.writeString(this.paidBeginAr);
        dest.writeString(this.ar);
        dest.writeString(this.calcAr);
        dest.writeString(this.ap);
        dest.writeString(this.ioAr);
        dest.writeString(this.calcIoAr);
        dest.writeString(this.ioAp);
        dest.writeString(this.amount);
        // enabled sits here in the stream, not where it is declared; both readers expect it after
        // amount.
        dest.writeString(this.enabled);
        dest.writeString(this.arStatus);
        dest.writeString(this.levelText);
        dest.writeString(this.lastTradeDateText);
        dest.writeString(this.lastTradeDate);
        dest.writeString(this.created);
        // writeValue writes a type tag before the value, which lets a null isAnon survive the
        // trip.
        dest.writeValue(this.isAnon);
        dest.writeString(this.ownerId);
        dest.writeString(this.ownerName);
        dest.writeString(this.modified);
        dest.writeString(this.fundType);
        dest.writeString(this.ts);
        dest.writeString(this.fundTs);
        // Booleans travel as one byte, 1 or 0, and are read back as "not 0".
        dest.writeByte(this.isBind ? (byte) 1 : (byte) 0);
        dest.writeString(this.spell);
        dest.writeInt(this.bindDrpCoid);
        dest.writeString(this.bindDrpCoName);
        dest.writeString(this.payId);
        // The typed list carries no class names, so the readers must use
        // CustomerLabelModel.CREATOR; a null list reads back as null.
        dest.writeTypedList(this.labels);
        // writeList tags each Integer with its type; on read a null list becomes an empty list
        // because readList fills a preallocated one.
        dest.writeList(this.hideTypes);
        dest.writeString(this.cooperationStatus);
        dest.writeInt(this.mpUserNum);
        // A null list is written as count -1, and createStringArrayList turns it back into null.
        dest.writeStringList(this.attaches);
        dest.writeString(this.lcId);
        dest.writeString(this.logisticsCompany);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
    }

    /**
     * Refills this existing instance in the same order the Parcel constructor uses; both must
     * change together with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.cusId = source.readString();
        this.cusName = source.readString();
        this.alias = source.readString();
        this.state = source.readString();
        this.city = source.readString();
        this.district = source.readString();
        this.address = source.readString();
        this.mnemonic = source.readString();
        this.flag = source.readString();
        this.contact = source.readString();
        this.mobile = source.readString();
        this.receiverMobile = source.readString();
        this.level = source.readString();
        this.remark = source.readString();
        this.maxAr = source.readString();
        this.beginAr = source.readString();
        this.paidBeginAr = source.readString();
        this.ar = source.readString();
        this.calcAr = source.readString();
        this.ap = source.readString();
        this.ioAr = source.readString();
        this.calcIoAr = source.readString();
        this.ioAp = source.readString();
        this.amount = source.readString();
        this.enabled = source.readString();
        this.arStatus = source.readString();
        this.levelText = source.readString();
        this.lastTradeDateText = source.readString();
        this.lastTradeDate = source.readString();
        this.created = source.readString();
        // readValue returns Object, so the cast restores the Boolean, null included.
        this.isAnon = (Boolean) source.readValue(Boolean.class.getClassLoader());
        this.ownerId = source.readString();
        this.ownerName = source.readString();
        this.modified = source.readString();
        this.fundType = source.readString();
        this.ts = source.readString();
        this.fundTs = source.readString();
        this.isBind = source.readByte() != 0;
        this.spell = source.readString();
        this.bindDrpCoid = source.readInt();
        this.bindDrpCoName = source.readString();
        this.payId = source.readString();
        this.labels = source.createTypedArrayList(CustomerLabelModel.CREATOR);
        // readList appends into the given list and does not create one, so a fresh ArrayList is
        // assigned first.
        this.hideTypes = new ArrayList<Integer>();
        source.readList(this.hideTypes, Integer.class.getClassLoader());
        this.cooperationStatus = source.readString();
        this.mpUserNum = source.readInt();
        this.attaches = source.createStringArrayList();
        this.lcId = source.readString();
        this.logisticsCompany = source.readString();
        this.isSelected = source.readByte() != 0;
        this.categoryId = source.readString();
        this.categoryName = source.readString();
    }

    /**
     * Reads every value in the order writeToParcel wrote it; a single missing or extra read shifts
     * all later fields.
     */
    protected DistributorModel(Parcel in) {
        this.cusId = in.readString();
        this.cusName = in.readString();
        this.alias = in.readString();
        this.state = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.address = in.readString();
        this.mnemonic = in.readString();
        this.flag = in.readString();
        this.contact = in.readString();
        this.mobile = in.readString();
        this.receiverMobile = in.readString();
        this.level = in.readString();
        this.remark = in.readString();
        this.maxAr = in.readString();
        this.beginAr = in.readString();
        this.paidBeginAr = in.readString();
        this.ar = in.readString();
        this.calcAr = in.readString();
        this.ap = in.readString();
        this.ioAr = in.readString();
        this.calcIoAr = in.readString();
        this.ioAp = in.readString();
        this.amount = in.readString();
        this.enabled = in.readString();
        this.arStatus = in.readString();
        this.levelText = in.readString();
        this.lastTradeDateText = in.readString();
        this.lastTradeDate = in.readString();
        this.created = in.readString();
        this.isAnon = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ownerId = in.readString();
        this.ownerName = in.readString();
        this.modified = in.readString();
        this.fundType = in.readString();
        this.ts = in.readString();
        this.fundTs = in.readString();
        this.isBind = in.readByte() != 0;
        this.spell = in.readString();
        this.bindDrpCoid = in.readInt();
        this.bindDrpCoName = in.readString();
        this.payId = in.readString();
        this.labels = in.createTypedArrayList(CustomerLabelModel.CREATOR);
        this.hideTypes = new ArrayList<Integer>();
        in.readList(this.hideTypes, Integer.class.getClassLoader());
        this.cooperationStatus = in.readString();
        this.mpUserNum = in.readInt();
        this.attaches = in.createStringArrayList();
        this.lcId = in.readString();
        this.logisticsCompany = in.readString();
        this.isSelected = in.readByte() != 0;
        this.categoryId = in.readString();
        this.categoryName = in.readString();
    }

    /**
     * Android's entry point for rebuilding a DistributorModel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<DistributorModel> CREATOR = new Creator<DistributorModel>() {
        @Override
        public DistributorModel createFromParcel(Parcel source) {
            return new DistributorModel(source);
        }

        @Override
        public DistributorModel[] newArray(int size) {
            return new DistributorModel[size];
        }
    };
}
