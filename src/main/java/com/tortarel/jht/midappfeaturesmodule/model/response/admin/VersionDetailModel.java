/*
 * Plain detail entry with display fields, a sort key, a link, a type title and a list of this
 * package's MessageModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.admin;

import java.util.ArrayList;

public class VersionDetailModel {
    public String name;
    public String icon;
    public String pic;
    public String picType;
    public int sort;
    public String url;
    public String remark;
    public String typeTitle;
    public ArrayList<MessageModel> message;
}
