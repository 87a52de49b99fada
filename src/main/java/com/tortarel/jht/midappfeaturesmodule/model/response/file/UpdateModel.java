/*
 * Holds the result of an update check: whether a newer version exists, a list of version notices,
 * and the details of the newer version. The nested version type can be sent through an Android
 * Parcel. writeToParcel, readFromParcel and the Parcel constructor all handle the same eleven
 * fields in one fixed order, with strings, longs and ints mixed. All three must be changed
 * together whenever a field is added, removed or moved.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.file;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UpdateModel {

    public boolean hasNewVersion;
    public ArrayList<NewVersionModel> list;
    public VersionModel newVersion;

    public static class VersionModel implements Parcelable {
        public String appName;
        public String appId;
        public String versionName;
        public long versionCode;
        public int appType;
        public int updateType;
        public String url;
        public String updateContent;
        public String appSize;
        public String appMd5;
        public String createDateFormat;

        @Override
        public int describeContents() {
            // Reports no special contents, since only strings and numbers are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here sets the read order for both readFromParcel and the Parcel
            // constructor.
            dest.writeString(this.appName);
            dest.writeString(this.appId);
            dest.writeString(this.versionName);
            dest.writeLong(this.versionCode);
            dest.writeInt(this.appType);
            dest.writeInt(this.updateType);
            dest.writeString(this.url);
            dest.writeString(this.updateContent);
            dest.writeString(this.appSize);
            dest.writeString(this.appMd5);
            dest.writeString(this.createDateFormat);
        }

        /**
         * Refills an existing instance in exactly the order writeToParcel used. A single mismatch
         * shifts every later field, for example reading versionCode's long out of string data.
         */
        public void readFromParcel(Parcel source) {
            this.appName = source.readString();
            this.appId = source.readString();
            this.versionName = source.readString();
            this.versionCode = source.readLong();
            this.appType = source.readInt();
            this.updateType = source.readInt();
            this.url = source.readString();
            this.updateContent = source.readString();
            this.appSize = source.readString();
            this.appMd5 = source.readString();
            this.createDateFormat = source.readString();
        }

        public VersionModel() {
        }

        /**
         * Used by CREATOR to build a new instance, reading the same sequence as readFromParcel.
         */
        protected VersionModel(Parcel in) {
            this.appName = in.readString();
            this.appId = in.readString();
            this.versionName = in.readString();
            this.versionCode = in.readLong();
            this.appType = in.readInt();
            this.updateType = in.readInt();
            this.url = in.readString();
            this.updateContent = in.readString();
            this.appSize = in.readString();
            this.appMd5 = in.readString();
            this.createDateFormat = in.readString();
        }

        /**
         * Parcel-based Android APIs look up this field to rebuild instances. createFromParcel
         * calls the Parcel constructor, and newArray only allocates an empty typed array.
         */
        public static final Parcelable.Creator<VersionModel> CREATOR = new Parcelable.Creator<VersionModel>() {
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
}
