/*
 * Totals of an in/out report as strings, all starting empty, plus datas, an InoutGoodsModel list
 * that starts empty rather than null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.util.ArrayList;

public class InoutReportModel {
    public String cusIdQty = "";
    public String saleQty = "";
    public String outQty = "";
    public String lackQty = "";
    public String purchaseQty = "";
    public String outAmount = "";
    public ArrayList<InoutGoodsModel> datas = new ArrayList<>();
}
