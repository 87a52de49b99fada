/*
 * Plain data holder of public fields, all strings except qrcodes, a fastjson JSONObject, and
 * remarks, a list of strings. Values that look numeric, such as copies and sizes, are kept as
 * text.
 */
package com.tortarel.juhuotong.speed.ui.setting.model.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 打印模板设置：模板名、二维码、备注、字号、模板与指令类型等（PrintModelSetActivity 读写的字段）
 */
public class PrintSettingModel {
    public String title;
    public String copies;
    public String qrcode;
    public String qrname;
    public JSONObject qrcodes;
    public List<String> remarks;
    public String titlesize;
    public String printtmp;
    public String print_code;
    public String print_size;
    public String barcode;
    public String propertie;
    public String drp_amount;
}
