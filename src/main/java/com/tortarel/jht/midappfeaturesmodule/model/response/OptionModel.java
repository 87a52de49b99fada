/*
 * Holds the print options for a template: the sort and title settings, three QR code title and
 * content pairs, and a table option code with its list of named choices. getTableOptionStr turns
 * the selected code into its display name by searching that list.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.model.response.print.TableOptionsModel;

import java.util.ArrayList;

public class OptionModel {

    public String sort;
    public String templateType;
    public String titleType;
    public String titleName;
    public String titleValue;
    public String type;
    public String remark;
    public String showOption;
    public String printerId;
    public ArrayList<OptionModel> sortOptions;

    public String mQrcodeImgUrl;
    public String sQrcodeImgUrl;
    public String lQrcodeImgUrl;

    /** 快递前是否显示付款二维码 */
    public boolean isShowPayQrcode;
    /** 采购单二维码 */
    public boolean isShowPurchaserQrcode;

    public QrCode qrCode1;
    public QrCode qrCode2;
    public QrCode qrCode3;
    /** 表格(发货清单)选项模版 */
    public int tableOption;
    /** 表格(发货清单)选项模版 */
    public ArrayList<TableOptionsModel> tableOptions;
    /** -splitCombineSku 拆分组合商品单据是否打印单件商品明细 */
    public boolean isSplitCombineSku;

    /**
     * Scans tableOptions from the start and returns the name of the first entry whose code equals
     * tableOption. For example, code 2 with entries coded [1, 2] returns the second entry's name.
     * A null list, an empty list or no match all give an empty string rather than null.
     */
    public String getTableOptionStr(){
        if (tableOptions != null && !tableOptions.isEmpty()){
            for (int i = 0; i < tableOptions.size(); i++) {
                if (tableOptions.get(i).tableOption == tableOption){
                    return tableOptions.get(i).tableOptionName;
                }
            }
        }
        return "";
    }
    /** 表格(发货清单)选项模版 end*/

    public static class QrCode {
        public String title;
        public String content;
    }
}
